/*
 * Builds, each time it is called, an observable of content items for the scheduled episode
 * recordings of the model's series. The program ids are split into chunks of 50, fetched chunk by
 * chunk, expanded into programs and mapped to content items on the io scheduler.
 */
package app.recordings.manage

import app.track.model.CollectionUtils
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.MobiErrorException
import rx.Observable
import rx.functions.Func0
import rx.schedulers.Schedulers

class SeriesProgramIdsCallable (val model: DalnoVikModel) : Func0<Observable<ContentData>> {

    override fun call(): Observable<ContentData> {
        val scheduledEpisodeRecordings = RecordingUtils.getScheduledEpisodeRecordings(model.seriesId)

        // Extract the ids of the recordings associated with this series.
        val episodeIds = scheduledEpisodeRecordings.map { it.program_id }

        // With no scheduled episodes, an empty observable is returned and no request is made.
        if (CollectionUtils.isNullOrEmpty(episodeIds)) {
            return Observable.empty()
        }

        // Program ids are requested in chunks of 50.
        return RecordingUtils.splitList(episodeIds, 50)
                .concatMap(ChunkProgramFetcher)
                .flatMap(ProgramsExtractor2.INSTANCE)
                .map(ProgramDataMapper2.INSTANCE)
                .compose(MobiErrorException.translateHttpExceptionObservable(ContentData::class.java))
                .subscribeOn(Schedulers.io())
    }
}
