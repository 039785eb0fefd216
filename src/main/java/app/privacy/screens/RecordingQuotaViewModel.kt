package app.privacy.screens

import androidx.lifecycle.ViewModel
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.recording.RecordingManager
import rx.Subscription

/**
 * A ViewModel that fetches recordings to refresh quota information.
 */
public class RecordingQuotaViewModel : ViewModel() {
    private var subscription: Subscription? = null

    init {
        val dp = AppManager.getDependencyProvider()
        val manager = dp.getRecordingManager()
        subscription?.unsubscribe()

        // Only fetch when recordings are enabled and the cached quota type is ZERO.
        if (FeatureFlags.enableRecordings && RecordingManager.quotaType == QuotaType.ZERO) {
            // Emitted recordings are ignored; the fetch runs only for its effect on quota. Errors
            // go to the remote log.
            subscription = manager.fetchRecordingsForProgram()
                    .subscribe(NoOpAction, LogErrorAction)
        }
    }

    /**
     * Stops an unfinished fetch once the ViewModel is cleared. Nulling the field makes a repeat
     * call a no-op.
     */
    override fun onCleared() {
        subscription?.unsubscribe()
        subscription = null
    }
}
