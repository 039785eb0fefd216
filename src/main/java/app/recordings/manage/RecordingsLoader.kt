/*
 * Builds, on each call, the ContentData episode stream for a series. Series that are not recorded
 * only get the deferred SeriesProgramIdsCallable result. Recorded series also get upcoming
 * programs, chosen by account and channel support for scheduled recording, merged with that
 * result.
 */
package app.recordings.manage

import app.content.AppUtils
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.Recording
import rx.Observable
import rx.functions.Func0
import rx.schedulers.Schedulers

internal class RecordingsLoader<R>(private val seriesSource: DalnoVikModel) : Func0<Observable<ContentData>> {
    override fun call(): Observable<ContentData> {
        return if (seriesSource.isSeriesRecorded) {
            val seriesId = seriesSource.seriesId
            val searcher = ProgramSearcher(seriesSource.guideAPI)
            val utils = RecordingUtils
            // Without scheduled recording support, programs are searched by series id over the
            // series' channel ids, with a fixed 100 as the last argument.
            val upcomingObs = if (!AppUtils.isScheduledRecordingSupported()) {
                // scheduled recording is not supported on account
                searcher.searchPrograms(seriesId, utils.getChannelIdsCsv(seriesId), 100)

            } else if (utils.isSeriesScheduledOnChannel(seriesId)) {
                // scheduled recording is supported on account and this channel
                val recordings = utils.getRecordingsForSeries(seriesId)
                        .filter({ it.recording_status in RecordingManager.recordingStatuses })
                        .map(Recording::shared_ref_id)
                        .filter({ it.isNotEmpty() })
                        .toSet()

                // Shared ref ids of recordings in a listed status, with blanks dropped, go to
                // UpcomingProgramIdMapper. The flag passed is the negation of
                // allowsRepeatRecording.
                RecordingManager.getScheduledEpisodes(seriesId, !utils.allowsRepeatRecording(seriesId))
                        .map(UpcomingProgramIdMapper(recordings))
                        .flatMapObservable(ProgramBatchLoader(searcher))

            } else {
                // scheduled recording is supported on account but not on this channel
                Observable.empty<ContentData>()
            }

            // The upcoming search is subscribed on the io scheduler. distinct keeps the first item
            // per ProgramIdExtractor key, so a program in both streams is emitted once.
            Observable.merge(upcomingObs.subscribeOn(Schedulers.io()),
                    Observable.defer(SeriesProgramIdsCallable(seriesSource)))
                    .distinct(ProgramIdExtractor)

        } else {
            Observable.defer(SeriesProgramIdsCallable(seriesSource))
        }
    }
}
