/*
 * Stateless completion callback that only logs a debug message saying the DMA was updated after a
 * location update.
 */
package app.location

import rx.functions.Action0

import com.symerex.client.connect.core.log.event.EventConstants

import app.analytics.RemoteLogHub

internal object DmaUpdateSuccessAction : Action0 {

    override fun call() {
        RemoteLogHub.getInstance().log("LocationDetectionManager", EventConstants.LogLevel.DEBUG, "Successfully updated dma on location update")
    }
}
