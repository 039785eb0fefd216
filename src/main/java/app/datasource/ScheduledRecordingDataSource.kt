/*
 * Supplies scheduled recordings from the local recording database. The recording cursors query
 * upcoming items or a single category. getRecordingsObservable pages through recorded series
 * instead. It uses a series cursor, ordered newest first with repeated series ids dropped and
 * wrapped in a BatchCursor. Each subscription loads one page from it and maps that page to
 * content.
 */
package app.datasource

import app.paging.cursor.BatchCursor
import app.paging.cursor.Cursor2
import app.paging.cursor.FilteredCursor
import recording.db.RecordingStore
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.DalnoVik
import com.symerex.client.rest.data.DalnoVik_
import io.objectbox.query.QueryBuilder
import rx.Observable

class ScheduledRecordingDataSource: RecordingDataSource(ContentDataSource.Type.SCHEDULED_RECORDINGS) {

    override fun getRecordingsCursor(): Cursor2<Recording> {
        return RecordingManager
                .recordingDb
                .upcomingRecordingPage(pageSize.toLong())
    }

    override fun getTvRecordingsCursor(): Cursor2<Recording> {
        return RecordingManager
                .recordingDb
                .recordingPageByCategory("tv", (pageSize * 2).toLong())
    }

    override fun getMovieRecordingsCursor(): Cursor2<Recording> {
        return RecordingManager
                .recordingDb
                .recordingPageByCategory("movies", pageSize.toLong())
    }

    override fun getRecordingsObservable(): Observable<ContentData> {
        // The series cursor is built only while none exists. Later calls keep paging the same
        // cursor until reset clears it.
        if (dalnoVikCursor == null) {
            dalnoVikCursor = BatchCursor<DalnoVik>(
                    RecentSeriesCursor(pageSize), pageSize)
        }

        // Runs lazily on subscription, then maps each loaded page through
        // DalnoVikIdsMapper.
        return Observable.fromCallable(DalnoVikPageLoader(this))
                .flatMap(DalnoVikIdsMapper(this))
    }

    /**
     * Fetches a set of recorded series of specified size, newest first.
     */
    inner class RecentSeriesCursor constructor(pageSize: Int)
        : FilteredCursor<DalnoVik>(
            run {
                // Request twice the desired page size
                val limit = (pageSize * 2).toLong()
                val store = RecordingManager.recordingDb
                /**
                 * Each construction of this cursor counts one query in the store's shared counter.
                 */
                RecordingStore.queryCount++
                val builder = store.seriesBox.query()
                builder.order(DalnoVik_.creation_time, QueryBuilder.DESCENDING)
                val query = builder.build()
                /**
                 * For example, a pageSize of 30 gives a limit of 60 per underlying page before
                 * filtering.
                 */
                RecordingStore.DalnoVikPage(query, limit)
            },
            pageSize
    ) {

        private val dalnoVikRefIds = HashSet<String>()

        override fun accept(item: DalnoVik): Boolean {
            // Keeps only the first entry per series_id. Because the query orders by creation_time
            // descending, that entry is the newest one.
            return dalnoVikRefIds.add(item.series_id)
        }
    }
}
