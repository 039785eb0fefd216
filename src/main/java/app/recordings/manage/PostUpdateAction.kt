/*
 * On each quota change, updates the view model's UI state and then posts a new
 * RecordingQuotaSummary built from the recording manager's usage summary.
 */
package app.recordings.manage

import app.recording.list.RecordingQuotaSummary
import rx.functions.Action1

class PostUpdateAction(private val owner: ManageRecordingsViewModel) : Action1<QuotaChange> {
    override fun call(quotaChange: QuotaChange) {
        owner.uiState.update(quotaChange)
        with(owner) {
            usageSummary.postValue(RecordingQuotaSummary(recordingManager, recordingManager.usageSummary))
        }
    }
}
