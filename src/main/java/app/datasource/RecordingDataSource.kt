/*
 * Base for sources that page through recordings with cursors kept on the instance. fetch waits
 * until subscription and runs RecordingRequestCallable, and ProfileTagMapper tags every item with
 * this source's type. Subclasses supply the cursors and the observable. reset clears both cursors,
 * so the next fetch starts paging from the beginning. The inner cursors wrap a recording cursor
 * and filter out repeated series.
 */
package app.datasource

import app.paging.cursor.Cursor2
import app.paging.cursor.FilteredCursor
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.RecordingRequestType
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.DalnoVik
import rx.Observable

abstract class RecordingDataSource(type: ContentDataSource.Type) : ContentDataSource<RecordingRequestType>(type, RecordingRequestType::class.java) {
    /**
     * Shared across successive fetches so paging can continue; reset sets it back to null.
     */
    var recordingCursor: Cursor2<Recording>? = null
    var dalnoVikCursor: Cursor2<DalnoVik>? = null

    init {
        pageSize = 30
    }

    abstract fun getRecordingsCursor(): Cursor2<Recording>

    abstract fun getTvRecordingsCursor(): Cursor2<Recording>

    abstract fun getMovieRecordingsCursor(): Cursor2<Recording>

    abstract fun getRecordingsObservable(): Observable<ContentData>

    override fun fetch(requestData: RecordingRequestType?): Observable<ContentData> {
        // defer defers the work until subscription. Every item is tagged with this source's
        // type. A request that is not a RecordingRequestType throws ClassCastException.
        return Observable.defer(RecordingRequestCallable(this, requestData)).map(ProfileTagMapper(this))
    }

    override fun reset() {
        super.reset()
        recordingCursor = null
        dalnoVikCursor = null
    }

    override fun isAvailable(): Boolean {
        return true
    }

    inner class MovieOrSeriesDedupeCursor(pageSize: Int, individualEpisodeRecordingCursor: Cursor2<Recording>) : FilteredCursor<Recording>(individualEpisodeRecordingCursor, pageSize) {
        private val movieRefIds = HashSet<String>()

        /**
         * Movies always pass. Any other item passes only the first time its series_id is seen,
         * because HashSet.add returns false for a repeat. For example, two episodes of series S
         * give true and then false.
         */
        override fun accept(item: Recording): Boolean {
            return ("movies" == item._category
                    || movieRefIds.add(item.series_id)
                    )
        }
    }

    /**
     * Dedups recordings based on series id and filters out the series recordings which are
     * scheduled on a channel.
     */
    inner class SeriesDedupeCursor(pageSize: Int, individualEpisodeRecordingCursor: Cursor2<Recording>) : FilteredCursor<Recording>(individualEpisodeRecordingCursor, pageSize) {
        private val dalnoVikRefIds = HashSet<String>()

        override fun accept(item: Recording): Boolean {
            // The series id is recorded before the channel check. So a series rejected because it
            // is scheduled on a channel is still marked as seen, and its later episodes are
            // rejected too.
            return dalnoVikRefIds.add(item.series_id) && !RecordingUtils.isSeriesScheduledOnChannel(item.series_id)
        }
    }
}
