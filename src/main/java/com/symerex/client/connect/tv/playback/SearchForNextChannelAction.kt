/*
 * Starts a channel change by resolving the current channel and then looking up the next playable
 * one in the helper's change direction. When the helper has no current channel, one is derived
 * from the content on screen. A channel item gives its own id, while a program or recording gives
 * its channel id in live mode or while server time falls within its start and end. The result is
 * written back to the helper. A fresh NextChannelSubscriber then receives the lookup, which runs
 * on the io scheduler and is delivered on the main thread.
 */
package com.symerex.client.connect.tv.playback

import app.analytics.RemoteLogHub
import app.captions.MediaSessionManager as MediaSessionHolder
import app.animation.TvControllerFragment
import app.channel.switching.ChannelChangeHelper
import app.channel.switching.ChannelPicker
import app.track.model.StringUtils
import app.subscribe.TimeUtil
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.event.EventConstants
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SearchForNextChannelAction(private val channelChangeHelper: ChannelChangeHelper): (() -> Unit) {
    override fun invoke() {
        searchForNextChannel()
    }

    private fun searchForNextChannel() {
        var currentChannel = channelChangeHelper.currentChannel

        if (currentChannel == null) {
            val coreManager = AppManager.getModels()
            val epgManager = coreManager.playbackManager
            val displayFragment = channelChangeHelper.uiActionHandler as TvControllerFragment
            val userExperience = displayFragment.userExperience
            val contentItem = userExperience.contentData
            val sessionManager = MediaSessionHolder.getInstance()
            val playbackSession = sessionManager.playbackSession
            // This is a var because it is assigned inside the also lambdas below.
            var channelId: String? = null

            if (contentItem?.dataType == ContentData.Type.CHANNEL) {
                channelId = contentItem?.contentId
            } else if (contentItem?.dataType == ContentData.Type.PROGRAM) {
                playbackSession?.programData?.also {
                    if (displayFragment.isLiveMode) {
                        channelId = it.channel_id
                    } else {
                        // Outside live mode the program's channel counts only while it is airing;
                        // for example, with start 1000 and end 2000, a now of 1500 qualifies, but
                        // 2500 leaves channelId null.
                        val now = TimeUtil.serverNowSeconds()
                        if (it.start_time <= now && now <= it.end_time) {
                            channelId = it.channel_id
                        }
                    }
                }
            } else if (contentItem?.dataType == ContentData.Type.INDIVIDUAL_RECORDING) {
                playbackSession?.recording?.also {
                    if (displayFragment.isLiveMode) {
                        channelId = it.channel_id
                    } else {
                        val now = TimeUtil.serverNowSeconds()
                        if (it.start_time <= now && now <= it.end_time) {
                            channelId = it.channel_id
                        }
                    }
                }
            }

            // If no branch matched, channelId is still null when passed here.
            currentChannel = epgManager.getChannelById(channelId)
        }

        // This is written back even when the lookup above found nothing, so the helper may hold
        // null.
        channelChangeHelper.currentChannel = currentChannel

        RemoteLogHub.getInstance().log("ChannelChangeHelper", EventConstants.LogLevel.DEBUG, "startChannelChange: starting channel change (current channel id ${channelChangeHelper.currentChannel?.id})")

        // Create a new subscriber.
        channelChangeHelper.nextChannelSubscriber = channelChangeHelper.NextChannelSubscriber()

        // Look up the next channel in the change direction, or emit null without a current channel id.
        val mediaChannel = channelChangeHelper.currentChannel

        val channelId = mediaChannel?.id
        // isNotEmpty rejects both a null id and an empty one.
        val obsv = if (StringUtils.isNotEmpty(channelId)) {
            val coreManager = AppManager.getModels()
            val epgManager = coreManager.playbackManager
            val channel = epgManager.getChannelById(channelId)
            ChannelPicker.findNextPlayable(channel, Schedulers.io(), channelChangeHelper.channelChangeDirection)
        } else Single.just(null)
        // Results are moved to the Android main thread, so the subscriber runs on the UI thread.
        val mainThreadObsv = obsv.observeOn(AndroidSchedulers.mainThread())
        // Subscribes the instance just stored on the helper, replacing any earlier subscriber
        // reference there.
        mainThreadObsv.subscribe(channelChangeHelper.nextChannelSubscriber)
    }
}
