/*
 * Logs a failed DMA update under the LocationDetectionManager tag; the argument is cast to
 * Throwable, so any other value throws.
 */
package app.location

import rx.functions.Action1

import com.symerex.client.connect.core.log.event.EventConstants

import app.analytics.RemoteLogHub

internal object DmaUpdateErrorAction : Action1<Any?> {
    override fun call(error: Any?) {
        val throwable = error as Throwable
        RemoteLogHub.getInstance().log("LocationDetectionManager", EventConstants.LogLevel.ERROR, "Failed to update dma on location update: " + throwable)
    }
}
