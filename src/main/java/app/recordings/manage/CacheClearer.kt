/*
 * Empties the recordings model's per-type list map each time it is called, ignoring the emitted
 * value, so every cached type is dropped at once.
 */
package app.recordings.manage

import com.symerex.client.connect.core.recording.ManageRecordingsModel
import rx.functions.Action1

class CacheClearer<T> (private val recordingsModel: ManageRecordingsModel) : Action1<T> {

    override fun call(t: T) {
        this.recordingsModel.recordingsByType.clear()
    }
}
