/*
 * Restarts location detection for a LocationDetectionTask each time the app comes to the
 * foreground, as long as that task is not complete.
 */
package app.startup.tasks

import app.analytics.RemoteLogHub as MobiLog
import app.session.LifecycleListener
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel

class LocationForegroundListener(val task: LocationDetectionTask) : LifecycleListener {
    override fun onForeground(foregroundUpdated: Boolean, locationUpdated: Boolean) {
        if (!task.isCompleted()) {
            MobiLog.getLog().log("LocationCheck", LogLevel.DEBUG, "Initiating new Location check on app foreground!")
            task.detectLocation()
        }
    }

    /**
     * Going to the background needs no action.
     */
    override fun onBackground(firstTime: Boolean) {
        // no-op
    }
}
