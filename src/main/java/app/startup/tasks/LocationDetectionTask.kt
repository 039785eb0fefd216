/*
 * Detects the user's location during startup and retries whenever the app returns to the
 * foreground until the task counts as complete. Detection sets the poll interval, registers the
 * location receiver and starts a check whose callback either completes the task or shows a
 * location alert. The static flag LocationDetectionManager.silentDetectionRunning is set before
 * each check and cleared only on success, and execute skips detection while it is set. The
 * foreground listener is added in execute and removed in onFinished.
 */
package app.startup.tasks

import android.content.Context
import app.analytics.RemoteLogHub as MobiLog
import app.content.DeviceInfo
import app.di.AppComponent.RestClientComponent
import app.location.IpLocationManager
import app.settings.AppConfigOverrides.LocationOverrides
import app.task.sequence.ContextTask
import app.track.model.StringUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.location.LocationChecker
import com.symerex.client.connect.core.location.LocationDetectionManager
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel

/**
 * Detects the user's location and repeats the check when the app returns to the foreground
 * while the task is not completed.
 */
class LocationDetectionTask(context: Context, val locationDetectionManager: LocationDetectionManager, deviceInfo: DeviceInfo, val ipLocationManager: IpLocationManager = (AppManager.component as RestClientComponent).deviceState) : ContextTask(context) {

    /**
     * One listener instance is kept so the same object added in execute can be removed in
     * onFinished.
     */
    val foregroundListener = LocationForegroundListener(this)

    override fun execute() {
        // register for any app process state changes
        AppManager.appLifecycle.addListener(foregroundListener)

        // When a detection is already running (the flag is still set), no new check is started
        // here; the foreground listener can still start one.
        if (!LocationDetectionManager.silentDetectionRunning) {
            detectLocation()
        }

    }

    /**
     * Also called by LocationForegroundListener, so it can run several times for one task.
     */
    fun detectLocation() {
        MobiLog.getLog().log("LocationCheck", LogLevel.DEBUG, "Detecting User location")
        var checker = (AppManager.component as RestClientComponent).locationChecker
        val refreshTime = (AppManager.component as RestClientComponent).clientConfig.getInt("location_poll_interval")

        locationDetectionManager.registerLocationReceiver()

        // Check config override. If not set, use default value
        if (StringUtils.isNotEmpty(LocationOverrides.getLocationPollTime())) {
            val overriden = LocationOverrides.getLocationPollTime()
            LocationDetectionManager.pollIntervalSeconds = if (overriden != null) Integer.parseInt(overriden) else refreshTime
            MobiLog.getLog().log("LocationDetectionManager", LogLevel.DEBUG, "LMAO Override Poll Time set! "
                    + LocationDetectionManager.pollIntervalSeconds)
        } else {
            LocationDetectionManager.pollIntervalSeconds = refreshTime
        }

        val callback = object : LocationChecker.LocationCallback {

            // Always reports active, so the checker never treats this callback as stale.
            override fun isActive(): Boolean {
                return true
            }

            override fun onSuccess()
            {
                val m = checker.currentLocation
                // A null location, or one whose locationEnabled (mock) flag is true, is handled as no usable
                // location: an alert is shown and the task stays incomplete.
                if (m == null || m.locationEnabled) {
                    MobiLog.getLog().logDebug("LocationCheck",
                            "Mock or No User Location! Show user interactive UI.")
                    // Takes the permission status from the location when one exists, and uses
                    // NO_LOCATION_AVAILABLE when there is none.
                    var status = if (m != null) m.permissionHolder.status else LocationChecker.LOCATION_PERMISSION_STATUS.NO_LOCATION_AVAILABLE
                    checker.showLocationAlert(status)
                    // Returns without clearing silentDetectionRunning or completing the task.
                    return
                }

                MobiLog.getLog().logDebug("LocationCheck",
                        "Got User Location! Set Location Refresh Timer and complete task.")
                // Clearing the flag lets later detection start again. schedulePoll(false) then
                // sets up periodic refresh before the task completes.
                LocationDetectionManager.silentDetectionRunning = false
                LocationDetectionManager.hasDetectedLocation = true
                locationDetectionManager.schedulePoll(false)
                taskComplete()
            }

            // On failure the flag stays set and the task stays incomplete. The alert appears only
            // when showAlert is true.
            override fun onFailure(showAlert: Boolean) {
                MobiLog.getLog().logDebug("LocationCheck", "Got Failure while retrieving location")
                if (showAlert)
                    checker.showLocationAlert(LocationChecker.LOCATION_PERMISSION_STATUS.NO_LOCATION_AVAILABLE)
            }
        }
        // Set before the check starts so a second execute during this check does not start
        // another.
        LocationDetectionManager.silentDetectionRunning = true
        (AppManager.component as RestClientComponent).locationChecker.startLocationCheck(
                AppManager.getCurrentActivity(), callback, LocationChecker.LOCATION_MODE.LOCATION_DETECTION)
    }

    /**
     * The task counts as complete whenever dynamic location for guests is off, so the sequence and
     * the foreground listener both skip detection then.
     */
    override fun isCompleted(): Boolean {
        return !ipLocationManager.isDynamicLocationForGuest()
    }

    /**
     * Removing the listener stops foreground events from starting new location checks after the
     * task finishes.
     */
    override fun onFinished() {
        super.onFinished()
        // Make sure to remove our lifecycle listener
        AppManager.appLifecycle.removeListener(foregroundListener)
    }
}
