package app.datasource

import rx.Observable
import rx.functions.Func1

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.Recording

/**
 * Maps a loaded page of recordings to content data, updating whether more pages remain
 */
class MovieRecordingListMapper(private val loader: RecordingDataSource) : Func1<List<Recording>, Observable<ContentData>> {

    override fun call(recordings: List<Recording>?): Observable<ContentData>? {
        // hasMore is refreshed from the cursor before mapping; it is false when there is no
        // cursor.
        loader.hasMore = loader.recordingCursor?.hasNext() ?: false
        // A null page gives a null observable, not an empty one.
        return recordings?.let { RecordingManager.fetchSeriesForRecordings(it) }
    }

}
