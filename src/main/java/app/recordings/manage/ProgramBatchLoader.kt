package app.recordings.manage

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingUtils
import rx.Observable
import rx.functions.Func1

/**
 * Loads programs for a list of program ids, 50 ids per request, one request after another.
 */
class ProgramBatchLoader(private val searcher: ProgramSearcher) : Func1<Any, Observable<ContentData>> {
    override fun call(programIds: Any): Observable<ContentData> {
        val ids = programIds as List<String>
        return RecordingUtils.splitList(ids, 50)
                .concatMap { searcher.fetchPrograms(it) }
    }
}
