package app.recordings.manage

import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.Recording
import rx.functions.Func1

/**
 * The List cast checks only the container, so wrong element types fail later, not here.
 */
object RecordingListMapper : Func1<Any, Any> {
    override fun call(recordings: Any): Any {
        val recList: List<Recording> = recordings as List<Recording>
        return RecordingManager.instance
                .toContentObservable(recList)
                .toList()
                .toSingle()
    }
}
