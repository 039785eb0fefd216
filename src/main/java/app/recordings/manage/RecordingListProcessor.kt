package app.recordings.manage

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.Recording
import rx.Observable
import rx.functions.Func1

/**
 * Turns a recording list into content items; used by the live or local branch of
 * DalnoVikModel.refreshRecordings.
 */
object RecordingListProcessor : Func1<List<Recording>, Observable<ContentData>> {

    override fun call(objects: List<Recording>): Observable<ContentData> {
        return RecordingManager.toContentObservable(objects)
    }
}
