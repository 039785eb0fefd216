/*
 * One-shot subscriber that runs tuneCallback once. On the first value it logs the settled channel
 * id, and on error it logs the error. Either way it unsubscribes before calling back.
 */
package app.channel.switching

import app.analytics.RemoteLogHub
import app.data.rx.LoggingSubscriber
import d.a.a.a.b.epg.ChannelItem
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel

internal class TuneToCurrentChannelSubscriber(private val tuneCallback: () -> Unit) : LoggingSubscriber<Any?>() {

    override fun onError(e: Throwable) {
        RemoteLogHub.getInstance().log(ChannelChangeHelper.TAG, LogLevel.ERROR,
                "tuneToCurrentChannel: error waiting for next channel: " + e)
        unsubscribe()
        tuneCallback()
    }

    override fun onNext(obj: Any?) {
        // The value must be a non-null ChannelItem, or the cast or the !! below throws.
        val nextChannel = obj as ChannelItem?
        RemoteLogHub.getInstance().log(ChannelChangeHelper.TAG, LogLevel.VERBOSE,
                "tuneToCurrentChannel: settled on channel id " + nextChannel!!.id)
        unsubscribe()
        tuneCallback()
    }

}
