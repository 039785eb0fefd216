/*
 * Turns a burst of channel pushes into one playback start. Channels pushed into channelSubject are
 * debounced on the main thread. Each channel that survives is logged, converted to content data
 * and handed to a fresh PlaybackHelper, together with its own TimingLogger.
 */
package app.channel.switching

import android.util.TimingLogger
import app.analytics.RemoteLogHub
import app.animation.ContentSource
import app.content.util.ContentUtils
import d.a.a.a.b.epg.ChannelItem
import app.playback.resolution.PlaybackTimingState
import app.tv.mainmenu.UiFragmentInterface
import rx.android.schedulers.AndroidSchedulers
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import rx.subjects.PublishSubject
import java.util.concurrent.TimeUnit

internal class ChannelDebouncer(val uiActionHandler: ContentSource,
                                val uiFragmentInterface: UiFragmentInterface) {

    val channelSubject: PublishSubject<ChannelItem> = PublishSubject.create()

    /**
     * Example: pushes at 0, 100 and 250 ms each come within 200 ms of the one before, so only the
     * 250 ms channel passes, at about 450 ms if nothing follows.
     */
    init {
        // Debounced by 200 ms, so channels pushed in quick succession do not each start playback.

        // Only channels that come out of the debounce reach this block; each one starts a
        // separate playback.
        channelSubject.debounce(200L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).doOnNext { channelItem ->
            val channel = channelItem as ChannelItem
            RemoteLogHub.getInstance().log(ChannelChangeHelper.TAG, LogLevel.VERBOSE,
                    "channel " + channel + " passed debounce")

            RemoteLogHub.getInstance().log(ChannelChangeHelper.TAG, LogLevel.DEBUG,
                    "channel change: play channel ref id {} media id {} ({} - {})",
                    channel.id, channel.mediaId, channel.channelNumber, channel.title)


            val tl = TimingLogger("PlaybackStartTime", "channel change")
            tl.addSplit("determined channel to play")
            val contentData = ContentUtils.channelToContentData(channel)

            val playbackHelper = PlaybackHelper(uiFragmentInterface, uiActionHandler)
            // startAllowed is set false on every request built here, and the logger carries the
            // split recorded above into PlaybackHelper.
            val playbackTimingState = PlaybackTimingState(contentData).apply {
                timingLogger = tl
                startAllowed = false
            }

            playbackHelper.startPlayback(playbackTimingState)
        }.subscribe()
    }
}
