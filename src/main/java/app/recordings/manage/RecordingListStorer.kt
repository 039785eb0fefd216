package app.recordings.manage

import com.symerex.client.connect.core.recording.ManageRecordingsModel
import com.symerex.client.rest.data.Recording
import rx.functions.Action1

class RecordingListStorer<T>(
        private val model: ManageRecordingsModel,
        private val type: ManageRecordingsModel.RecordingType
) : Action1<T> {

    /**
     * Expects a List<Recording>. Any list already stored for this type is replaced.
     */
    override fun call(list: T) {
        this.model.recordingsByType[this.type] = list as List<Recording>
    }
}
