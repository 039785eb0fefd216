/*
 * Rx action that adds live program metadata to the shared analytics params, starts an Adobe
 * analytics session for the program as linear video, and then releases the queued analytics
 * events.
 */
package player.analytics

import app.analytics.RemoteLogHub
import d.a.a.a.b.epg.ProgramItem
import com.adobe.primetime.va.simple.MediaHeartbeat
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.media.adobe.AdobeAnalyticsProxy
import rx.functions.Action1
import java.util.HashMap

class ProgramAnalyticsAction<T>(private val analyticsParams: HashMap<String, String>) : Action1<T> {
    override fun call(t: T) {
        // Unchecked cast: any element that is not a ProgramItem throws ClassCastException before
        // anything is logged or tracked.
        val item = t as ProgramItem
        RemoteLogHub.getInstance().log("AdobeAnalyticsProxy", LogLevel.DEBUG, "program data fetched")
        AdobeAnalyticsProxy.putLiveProgramMetadata(analyticsParams, item)
        // Uses the program name as the media name, the channel id as the media id and the program
        // duration as the length.
        AdobeAnalyticsProxy.trackSessionStart(MediaHeartbeat.createMediaObject(item.program.name, item.program.channel_id, item.program.duration.toDouble(), "linear", MediaHeartbeat.MediaType.Video), analyticsParams)
        AdobeAnalyticsProxy.releaseEventQueue()
    }
}
