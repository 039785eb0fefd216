/*
 * Fetches location data from the IP location manager at startup and then starts its polling. The
 * task completes whether the fetch succeeds or fails. It is skipped when dynamic location is
 * disabled.
 */
package app.startup.tasks

import android.content.Context
import app.location.IpLocationManager
import app.task.sequence.ContextTask
import rx.functions.Action0

class LocationInitTask(context: Context, val locationManager: IpLocationManager)
    : ContextTask(context) {

    override fun execute() {
        // Attached with doOnTerminate, so polling starts after the fetch ends, on success or on
        // error.
        val deviceStateCallback = LocationInitCallback(this)
        locationManager.fetchDmaCompletable()
                .doOnTerminate(deviceStateCallback)
                .subscribe(Action0 { taskComplete() }, { taskComplete() } )
    }

    /**
     * Dynamic location being disabled means there is nothing to fetch, so the sequence skips the
     * task.
     */
    override fun isCompleted(): Boolean {
        return !locationManager.isDynamicLocationEnabled()
    }

    private class LocationInitCallback(private val parent: LocationInitTask) : Action0 {

        override fun call() {
            // Start location polling
            parent.locationManager.startPolling()
        }
    }
}
