/*
 * Resolves channel ids to EPG channel items through the repository's loader, then emits, one at a
 * time, those whose channel data has recording enabled.
 */
package app.recording.series

import d.a.a.a.b.epg.ChannelItem
import app.track.model.StringUtils

import rx.Observable
import rx.functions.Func1

class RecordableChannelFilter(val repository: SeriesChannelRepository) : Func1<List<String>, Observable<ChannelItem>> {
    override fun call(channelsIds: List<String>): Observable<ChannelItem> {
        val channels = if(StringUtils.hasItems(channelsIds)) {
            // Any id that getChannelById maps to null is dropped.
            val channels = channelsIds.mapNotNull(repository.epgDataLoader::getChannelById)
            channels.filter { it.channelData.is_recording_enabled }
        } else {
            // When hasItems reports no items, the Observable completes without emitting anything.
            emptyList()
        }

        return Observable.from(channels)
    }
}
