/*
 * Tunes to the channel already stored on the helper by pushing it into the debouncer's channel
 * subject; nothing is emitted when no current channel is set.
 */
package com.symerex.client.connect.tv.playback

import app.analytics.RemoteLogHub
import app.channel.switching.ChannelChangeHelper
import com.symerex.client.connect.core.log.event.EventConstants

class TuneToCurrentChannelAction(private val channelChangeHelper: ChannelChangeHelper): (() -> Unit) {
    override fun invoke() {
        tuneToCurrentChannel()
    }

    private fun tuneToCurrentChannel() {
        val currentChannel = channelChangeHelper.currentChannel

        RemoteLogHub.getInstance().log("ChannelChangeHelper", EventConstants.LogLevel.VERBOSE, "tuneToCurrentChannel: current channel id to play: ${currentChannel?.id}")
        if (currentChannel != null) {
            RemoteLogHub.getInstance().log("ChannelChangeHelper", EventConstants.LogLevel.VERBOSE, "tuneToCurrentChannel: initiate tune to channel ${channelChangeHelper.currentChannel?.title}")
            // The local currentChannel is emitted rather than a re-read field, so the null check
            // above covers the value that is sent.
            channelChangeHelper.channelDebouncer.channelSubject.onNext(currentChannel)
        }
    }
}
