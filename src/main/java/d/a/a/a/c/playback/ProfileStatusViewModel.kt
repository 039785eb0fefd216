package d.a.a.a.c.playback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.symerex.client.connect.core.AppManager
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import app.di.AppComponent

/**
 * [ViewModel] that emits the in-home status reported by the profile manager.
 */
class ProfileStatusViewModel : ViewModel() {

    /**
     * Latest in-home status reported by the profile manager.
     */
    val inHomeStatus : MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    private var subscription : Subscription?

    init {
        val component = (AppManager.component as AppComponent.RestClientComponent)
        val profileManager = component.profileManager
        // Starts at construction and delivers on the main thread, which LiveData's value setter
        // requires.
        subscription = profileManager.inHomeStatusChangedPublisher
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(InHomeStatusSubscriber<Boolean>(this))
    }

    override fun onCleared() {
        // Ends delivery when the model is cleared. Nulling the field makes a repeated call do
        // nothing.
        subscription?.unsubscribe()
        subscription = null
    }
}
