/*
 * Handles fast channel changes. The helper remembers the channel last shown and owns a
 * ChannelDebouncer built from the same UI handler and fragment interface. A NextChannelSubscriber
 * takes one channel, stops playback unless the session state is 1 or 7, and shows the loading
 * fragment. It then detaches itself, clears nextChannelSubscriber and forwards the channel on its
 * own channelSubject.
 */
package app.channel.switching

import app.analytics.RemoteLogHub
import app.animation.ContentSource
import app.animation.UiFlowNavigator
import app.captions.MediaSessionManager
import app.content.util.ContentUtils
import app.data.rx.LoggingSubscriber
import d.a.a.a.b.epg.ChannelItem
import app.tv.mainmenu.UiFragmentInterface
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.tv.settings.parental.TVParentalControlOverlay.ChannelChangeDirection
import rx.subjects.PublishSubject

class ChannelChangeHelper(val uiActionHandler: ContentSource,
                          private val uiFragmentInterface: UiFragmentInterface) {
    /**
     * Set only by NextChannelSubscriber.onNext, and only for a non-null channel, so it stays null
     * until the first such change.
     */
    var currentChannel: ChannelItem? = null
    internal val channelDebouncer: ChannelDebouncer
    /**
     * Holds the pending one-shot subscriber; onNext and onError both reset it to null, so a
     * non-null value means a change is still awaited.
     */
    var nextChannelSubscriber: ChannelChangeHelper.NextChannelSubscriber? = null
    /**
     * Starts as DIRECTION_UP; BaseFragment sets it on each channel key.
     */
    var channelChangeDirection = ChannelChangeDirection.DIRECTION_UP

    inner class NextChannelSubscriber : LoggingSubscriber<Any?>() {
        val channelSubject: PublishSubject<ChannelItem> = PublishSubject.create()

        override fun onError(e: Throwable) {
            RemoteLogHub.getInstance().log(TAG, LogLevel.ERROR, "Fast channel change failed with error: " + e)
            unsubscribe()
            nextChannelSubscriber = null
        }

        override fun onNext(obj: Any?) {
            val nextChannel = obj as ChannelItem?
            var state = 1

            // With no media session, state keeps its default 1, so the stop branch below is
            // skipped exactly as for a session reporting 1.
            val mediaSessionManager = MediaSessionManager.getInstance()
            val playbackStateCompat = if (mediaSessionManager.currentSession != null) mediaSessionManager.mediaController.getPlaybackState() else null

            if (playbackStateCompat != null) {
                state = playbackStateCompat.getState()
            }
            // For any state other than 1 or 7, controls.stop() runs before the new channel is shown.
            if (state.toInt() != 1 && state.toInt() != 7) {
                val mediaSessionManager2 = MediaSessionManager.getInstance()
                val mediaController = mediaSessionManager2.mediaController
                if (mediaController != null) {
                    val controls = mediaController.getTransportControls()
                    if (controls != null) {
                        controls.stop()
                    }
                }
            }
            if (nextChannel != null) {
                currentChannel = nextChannel
                // uiFragmentInterface must also be a UiFlowNavigator or the cast below throws; a
                // null channel skips this block but is still forwarded below.
                RemoteLogHub.getInstance().log(TAG, LogLevel.VERBOSE, "show loading fragment for channel id {} - {} {}",
                        nextChannel.id, nextChannel.channelNumber, nextChannel.title)
                (uiFragmentInterface as UiFlowNavigator).showLoadingFragment(
                    ContentUtils.channelToContentData(nextChannel))
            }
            // Unsubscribing after the first value makes this one-shot, and the field is cleared
            // before channelSubject emits; onError clears it too but emits nothing.
            unsubscribe()
            nextChannelSubscriber = null
            channelSubject.onNext(nextChannel)
        }
    }

    init {
        channelDebouncer = ChannelDebouncer(uiActionHandler, uiFragmentInterface)
    }

    companion object {
        internal const val TAG = "ChannelChangeHelper"
    }
}
