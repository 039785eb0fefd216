package app.recordings.manage

import com.symerex.client.connect.core.recording.ManageRecordingsModel
import com.symerex.client.connect.core.datasources.ContentData
import rx.functions.Action1

class RecordingListStorer<T>(
        private val model: ManageRecordingsModel,
        private val type: ManageRecordingsModel.RecordingType
) : Action1<T> {

    /**
     * Expects a List<ContentData>. Any list already stored for this type is replaced.
     */
    override fun call(list: T) {
        this.model.recordingsByType[this.type] = list as List<ContentData>
    }
}
