/*
 * Maps one page of mixed recordings to ContentData sorted by recording start time, newest first,
 * after updating hasMore from recordingCursor.
 */
package app.datasource

import rx.Observable
import rx.functions.Func1

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.Recording

/**
 * Used to map list of recordings(mixed of soos & other), to merged list (separated soos from series)
 */
class MergedRecordingsMapper(private val loader: RecordingDataSource) : Func1<List<Recording>, Observable<ContentData>> {

    override fun call(recordings: List<Recording>?): Observable<ContentData>? {
        loader.hasMore = loader.recordingCursor?.hasNext() ?: false
        if(recordings != null) {
            // split vod
            val vods = recordings.filter { it._category == "movies" }
            // Only the movies and tv categories are kept. A recording with any other category
            // falls into neither list and is not emitted.
            val programs = recordings.filter { it._category == "tv" }
            // The series lookup and the plain conversion run as separate streams, so the merged
            // list is sorted as a whole to restore one order.
            return Observable.merge(RecordingManager.fetchSeriesForRecordings(programs),
                    RecordingManager.toContentObservable(vods))
                    .toSortedList(RecordingStartTimeComparator)
                    .flatMapIterable(IdentityListMapper)
        }else {
            return null
        }
    }

}
