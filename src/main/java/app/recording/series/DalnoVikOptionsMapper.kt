/*
 * Turns the final channel list into a one-item Observable of DalnoVikOptions. Each option value
 * combines the loader's series id, each channel's channel data in input order, and the rule that
 * was loaded earlier, which may be null.
 */
package app.recording.series

import d.a.a.a.b.epg.ChannelItem
import app.recordings.manage.RecordingRule
import com.symerex.client.connect.core.recording.seriesoptions.DalnoVikOptions
import com.symerex.client.rest.data.ChannelData

import rx.Observable
import rx.functions.Func1

class DalnoVikOptionsMapper(private val repository: SeriesOptionsLoader, private val existingOptions: RecordingRule?): Func1<List<ChannelItem>, Observable<DalnoVikOptions>>{
    override fun call(channels: List<ChannelItem>): Observable<DalnoVikOptions> {
        val seriesId = repository.seriesId
        val json = ArrayList<ChannelData>()
        for (channel in channels) {
            json.add(channel.channelData)
        }
        val options = DalnoVikOptions(seriesId, json, existingOptions)
        // just emits once and then completes, so the flatMap in SeriesOptionsLoader yields exactly
        // one options value.
        return Observable.just(options)
    }
}
