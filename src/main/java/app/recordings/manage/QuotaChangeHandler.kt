/*
 * Rx action that reacts to quota changes. A downgrade wipes stored recordings, series recordings
 * and scheduled episodes, then fetches all recordings again unless disaster recovery is active.
 * The wipe is skipped while the downloader reports in_progress. An upgrade from zero quota that
 * arrives before the policy handler has started, and is not marked pending, instead sets a
 * persisted preference flag.
 */
package app.recordings.manage

import app.content.Preferences as PreferenceStore
import com.symerex.client.connect.core.recording.QuotaChangeType
import com.symerex.client.connect.core.recording.QuotaType
import rx.functions.Action1

class QuotaChangeHandler internal constructor(private val policyHandler: RefreshPolicyHandler) :
    Action1<QuotaChange> {
    override fun call(quotaChange: QuotaChange) {
        if (quotaChange.quotaChangeType == QuotaChangeType.DOWNGRADE) {
            // Storage is only cleared while no download is running
            if (policyHandler.recordingManager.downloader.status != "in_progress") {
                policyHandler.recordingManager.recordingStorage.deleteAllRecordings()
                policyHandler.recordingManager.recordingStorage.clearSeriesRecordings()
                policyHandler.recordingManager.recordingStorage.clearScheduledEpisodes()
                if (!policyHandler.disasterRecoveryManager.isRecoveryActive) {
                    // The fetch runs only after the wipe, and a failed fetch is only logged, so
                    // the storage can stay empty.
                    policyHandler.fetchAllRecordings().subscribe(EmptyAction, LoadAllRecordingsErrorLogger.INSTANCE)
                }
            }
        } else if (quotaChange.quotaChangeType == QuotaChangeType.UPGRADE &&
            quotaChange.previousQuotaType == QuotaType.ZERO && !policyHandler.started && !quotaChange.pending) {
            val prefStore = PreferenceStore.getInstance()
            prefStore.editor.putBoolean("quota_upgraded_from_zero", true)
            prefStore.editor.commit()
        }
    }
}
