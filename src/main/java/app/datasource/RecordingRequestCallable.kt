package app.datasource

import rx.Observable
import rx.functions.Func0

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.RecordingRequestType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.rest.data.Recording

import app.paging.cursor.BatchCursor

/**
 * Used to get recording list
 */
class RecordingRequestCallable(private val loader: RecordingDataSource,
                               private val requestType: RecordingRequestType?) : Func0<Observable<ContentData>> {

    /**
     * Every type except SERIES reads a page lazily through fromCallable, so
     * the cursor advances only on subscription.
     */
    override fun call(): Observable<ContentData> {
        // hasMore is cleared first; the page mappers set it again from the cursor once a page is
        // loaded.
        loader.hasMore = false
        when (requestType) {
            RecordingRequestType.SERIES -> return loader.getRecordingsObservable()
            // individual episodes (series deduped) and individual movies, each with its own cursor
            RecordingRequestType.INDIVIDUAL_EPISODE ->
            {
                // The cursor is created only on the first fetch and reused afterwards, so later
                // calls continue from the next page.
                if (loader.recordingCursor == null) {
                    loader.recordingCursor =  BatchCursor<Recording>(loader.SeriesDedupeCursor(loader.pageSize, loader.getTvRecordingsCursor()),
                            loader.pageSize)
                }
                return Observable.fromCallable<List<Recording>>(RecordingPageLoader(loader))
                        .flatMap(MovieRecordingListMapper(loader))
            }
            RecordingRequestType.INDIVIDUAL_MOVIES ->
            {
                //check if this is first fetch call or next fetch
                if (loader.recordingCursor == null) {
                    // movieRecordingsCursor is adopted only when no cursor exists yet; an existing
                    // cursor keeps its position.
                    loader.recordingCursor = loader.getMovieRecordingsCursor()
                }
                return Observable.fromCallable<List<Recording>>(RecordingNextPageLoader(loader))
                        .flatMap(TvRecordingListMapper(loader))
            }

            RecordingRequestType.INDIVIDUAL_ALL ->
            {
                if (loader.recordingCursor == null) {
                    loader.recordingCursor = BatchCursor<Recording>(loader.MovieOrSeriesDedupeCursor(loader.pageSize, loader.getRecordingsCursor()),
                            loader.pageSize)
                }
                return Observable.fromCallable<List<Recording>>(RecordingCursorCallable(loader))
                        .flatMap(MergedRecordingsMapper(loader))
            }
            // The other types reach the error below.
            else -> {}
        }
        // Reached for a null requestType or any type not handled above.
        return Observable.error<ContentData>(SimpleException("This type of ContentData is not supported"))
    }
}
