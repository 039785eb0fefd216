package app.recordings.manage

import app.track.model.CollectionUtils
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.ProgramResponse
import rx.Observable
import rx.functions.Func1

/**
 * Requests the programs of one chunk of program ids, all ids joined into a single request.
 */
object ChunkProgramFetcher : Func1<List<String>, Observable<ProgramResponse>> {
    override fun call(programIds: List<String>): Observable<ProgramResponse> {
        return RecordingManager.guideApi.getProgramByIds(CollectionUtils.csv(programIds))
    }
}
