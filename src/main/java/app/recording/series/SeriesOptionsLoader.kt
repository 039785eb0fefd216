/*
 * Loads the options for one series. Channels found by the guide search come first, then channels
 * already set in the existing rule, each group filtered to recordable ones. They are de-duplicated
 * by id, collected into one list, reduced to playable channels, and wrapped together with the
 * existing rule into DalnoVikOptions.
 */
package app.recording.series

import com.symerex.client.connect.core.recording.seriesoptions.DalnoVikOptions

import rx.Observable

import java.util.concurrent.Callable

class SeriesOptionsLoader(val repository: SeriesChannelRepository,
                          val seriesId: String) : Callable<Observable<DalnoVikOptions>> {

    override fun call(): Observable<DalnoVikOptions> {
        val existingOptions = repository.recordingManager.getDalnoVikGroup(seriesId)
        // With no existing rule, or a rule with no channel ids, the second source is empty.
        val currentlySetChannels = existingOptions?.channelIds?.toList() ?: emptyList<String>()

        // concat subscribes to the rule's channels only after the search completes, so distinct
        // keeps the search's copy of any channel found by both. toList emits a list even when both
        // sources are empty, and SubscribedChannelFilter then rejects that empty list.
        return Observable.concat(repository.fetchSeriesChannels(seriesId), Observable.just(currentlySetChannels).flatMap(RecordableChannelFilter(repository)))
                .distinct(ChannelIdMapper.instance)
                .toList()
                .first()
                .map(SubscribedChannelFilter(this))
                .flatMap(DalnoVikOptionsMapper(this, existingOptions))
    }

}
