/*
 * Keeps only the loaded channels that AppUtils.isPlayableChannel accepts, preserving their order.
 * An empty input throws a SimpleException with CHANNELS_NOT_FOUND_ERROR. Because the throw happens
 * inside the Rx map in SeriesOptionsLoader, it becomes that stream's error, and no options are
 * emitted.
 */
package app.recording.series

import app.content.AppUtils
import d.a.a.a.b.epg.ChannelItem
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException

import rx.functions.Func1

class SubscribedChannelFilter(private val repository: SeriesOptionsLoader): Func1<List<ChannelItem>, List<ChannelItem>>{
    override fun call(channels: List<ChannelItem>): List<ChannelItem> {
        if (channels.isEmpty()) {
            throw SimpleException(ErrorType.CHANNELS_NOT_FOUND_ERROR)
        }
        val playableChannels = ArrayList<ChannelItem>()
        for (i in channels) {
            if (AppUtils.isPlayableChannel(i)) {
                playableChannels.add(i)
            }
        }

        if (channels.isEmpty()) {
            throw SimpleException(ErrorType.SUBSCRIPTION_REQUIRED_ERROR)
        }

        return playableChannels
    }
}
