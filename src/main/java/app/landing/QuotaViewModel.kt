/*
 * Exposes as LiveData whether any recording quota is left. The value is seeded from the recording
 * manager's current quota type, then kept current by QuotaStateUpdater, which runs on the main
 * thread for each quota-change event. The subscription is dropped when the view model is cleared.
 */
package app.landing

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.di.AppComponent
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.QuotaType
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class QuotaViewModel : ViewModel() {
    @JvmField
    val hasQuota = MutableLiveData<Boolean>()

    private var quotaSubscription: Subscription? = null

    init {
        val recordingManager = (AppManager.getComponent() as
            (AppComponent.RestClientComponent)).getRecordingManager()
        hasQuota.postValue(recordingManager.quotaType != QuotaType.ZERO)
        quotaSubscription?.unsubscribe()
        quotaSubscription = recordingManager.quotaChanges
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(QuotaStateUpdater(this), QuotaErrorLogger)
    }

    override fun onCleared() {
        quotaSubscription?.unsubscribe()
    }

}
