/*
 * Keeps the latest quota change from the recording manager in LiveData for observers. It
 * subscribes once when constructed and unsubscribes when the view model is cleared.
 */
package app.animation

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.di.AppComponent
import app.recordings.manage.QuotaChange
import com.symerex.client.connect.core.AppManager
import rx.Subscription

class RecordingsViewModel : ViewModel() {
    val recordingManager = (AppManager.getDependencyProvider() as AppComponent.RestClientComponent).recordingManager
    val recordings = MutableLiveData<QuotaChange>()
    private var subscription: Subscription? = null

    init {
        subscription?.unsubscribe()
        subscription = recordingManager
                .quotaChanges
                .subscribe(RecordingsSubscriber(this))
    }

    override fun onCleared() {
        // Clearing the reference leaves no subscription for a later unsubscribe call to act on.
        subscription?.unsubscribe()
        subscription = null
    }
}
