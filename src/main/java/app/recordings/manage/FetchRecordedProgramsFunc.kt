package app.recordings.manage

import app.track.model.CollectionUtils
import app.content.util.ContentUtils
import com.symerex.client.connect.core.recording.RecordingManager
import rx.functions.Func1

/**
 * Executes a fetch recorded programs details call on a list of program IDs.
 */
class FetchRecordedProgramsFunc : Func1<List<String?>, Any?> {
    /**
     * All IDs are joined by toCsv into one argument, so a single request covers the list. A null
     * result from fetchProgramDetails passes null on.
     */
    override fun call(programIds: List<String?>): Any? {
        return ContentUtils.taskForResult(
            RecordingManager.guideApi.fetchProgramDetails(
                CollectionUtils.toCsv(programIds)
            )?.toObservable())
    }

    companion object {
        val INSTANCE = FetchRecordedProgramsFunc()
    }
}
