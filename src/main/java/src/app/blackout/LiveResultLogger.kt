package app.blackout

import app.content.util.ContentUtils
import d.a.a.a.b.epg.ChannelItem
import rx.functions.Action1
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.media.blackout.Blackout

/**
 * The [LiveResultLogger] class is used for [Action1]
 * to log the result of request.
 */
class LiveResultLogger(
    private val repository: BlackoutPolicyProvider,
    private val channel: ChannelItem
) : Action1<Blackout> {

    /**
     * Logs only, at DEBUG level, with the channel summary. Nothing is returned, so the Blackout is
     * not changed.
     */
    override fun call(blackout: Blackout) {
        repository.logger.log(
            "d",
            LogLevel.DEBUG,
            "Live API result: $blackout. Channel: ${ContentUtils.toBlackoutString(channel)}"
        )
    }
}
