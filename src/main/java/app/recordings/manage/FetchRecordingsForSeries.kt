package app.recordings.manage

import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.RecordingListResponse
import rx.functions.Action1

/**
 * Stores the recordings fetched for one series, so local lookups see the server's latest state of
 * them. A response without recordings stores nothing.
 */
class FetchRecordingsForSeries(private val seriesId: String) : Action1<RecordingListResponse> {
    override fun call(response: RecordingListResponse) {
        val recordings = response.recordings?.recording ?: return
        RecordingManager.recordingStorage.storeRecordings(recordings.filter { it.series_id == seriesId })
    }
}
