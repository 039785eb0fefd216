/*
 * Error callback for refreshDma in IpLocationManager: logs the DMA update error under the
 * IpLocationManager tag, casting its argument to Throwable.
 */
package app.location

import rx.functions.Action1

import com.symerex.client.connect.core.log.event.EventConstants

import app.analytics.RemoteLogHub

internal class DmaUpdateFailedAction(private val manager: IpLocationManager) : Action1<Any?> {
    override fun call(error: Any?) {
        val throwable = error as Throwable
        RemoteLogHub.getInstance().log("IpLocationManager", EventConstants.LogLevel.ERROR, "Error updating DMA: " + throwable)
    }
}
