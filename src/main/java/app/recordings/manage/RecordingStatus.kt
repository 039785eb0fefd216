package app.recordings.manage

import androidx.lifecycle.MutableLiveData
import com.symerex.client.connect.core.recording.QuotaChangeType

/**
 * The manage-recordings screen state after a quota change.
 */
class RecordingStatus(val quotaChange: QuotaChange) {
    /** True when the quota went down, so the screen tells the user about the downgrade. */
    val isDowngraded: Boolean
        get() = quotaChange.quotaChangeType == QuotaChangeType.DOWNGRADE
}

/** Publishes the state for a quota change; safe from any thread. */
fun MutableLiveData<RecordingStatus>.update(quotaChange: QuotaChange) {
    postValue(RecordingStatus(quotaChange))
}
