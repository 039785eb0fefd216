/*
 * Maps an emission to the recordings RecordingUtils reports available for this recordingId's
 * series; the emission must be a RecordingListResponse, or the cast throws.
 */
package app.recordings.manage

import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.RecordingListResponse as RecordingMaster
import rx.functions.Func1

class RecordingMasterMapper(private val recordingId: String) : Func1<Any, Any> {
    override fun call(o: Any): Any {
        val master: RecordingMaster = o as RecordingMaster
        return RecordingUtils.getAvailableRecordingsForSeries(recordingId)
    }

}
