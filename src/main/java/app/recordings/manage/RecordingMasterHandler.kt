/*
 * Replaces a profile's stored recording data with a RecordingMaster response. Stored DalnoVik
 * entries from getSeriesRecordings are deleted and those in seriesRecordings are stored. Then the
 * recordings returned by getRecordingsForSeries are deleted and those in recordings are stored.
 */
package app.recordings.manage

import app.track.model.StringUtils
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.RecordingListResponse as RecordingMaster
import rx.functions.Action1

internal class RecordingMasterHandler(private val profileId: String) : Action1<RecordingMaster> {
    /**
     * A null response returns Unit without deleting anything.
     */
    override fun call(master: RecordingMaster?) = master?.run {
        RecordingUtils.getSeriesRecordings(profileId).forEach {
            RecordingManager.recordingStorage.deleteDalnoVik(it)
        }
        seriesRecordings?.run {
            // When this check fails, the deletions above still stand, so no series entries remain
            // stored.
            if (StringUtils.isNotEmpty(series_recording)) {
                for (dalnoVik in series_recording) {
                    RecordingManager.recordingStorage.storeDalnoVik(dalnoVik)
                }
            }
        }
        RecordingUtils.getRecordingsForSeries(profileId).forEach {
            RecordingManager.recordingStorage.deleteRecording(it)
        }
        recordings?.run {
            if (StringUtils.isNotEmpty(recording)) {
                for (nonSeries in recording) {
                    RecordingManager.recordingStorage.storeRecording(nonSeries)
                }
            }
        }
        Unit
    } ?: Unit
}
