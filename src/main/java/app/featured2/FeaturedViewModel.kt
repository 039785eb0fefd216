/*
 * ViewModel that collects tag strings in one set as events arrive and publishes that set through
 * LiveData. It subscribes to profile updates and successful recording actions; the subscribers add
 * tags and republish, and onCleared unsubscribes them.
 */
package app.featured2

import app.analytics.RemoteLogHub
import app.di.AppComponent
import app.recents.RecentsRepository
import rx.Subscription
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.RecordingManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class FeaturedViewModel : ViewModel() {
    val tags: MutableLiveData<HashSet<String>> = MutableLiveData()
    /**
     * This set is only ever added to, and tags carries this same instance, so observers see one
     * growing set and duplicate tags are ignored.
     */
    val selectedTags: HashSet<String> = HashSet()
    val recordingManager: RecordingManager
    var recordingSubscription: Subscription? = null
    var prefsSubscription: Subscription? = null
    var pendingSubscription: Subscription? = null
    val prefsModel: RecentsRepository

    public override fun onCleared() {
        RemoteLogHub.getInstance().logDebug("FeaturedScreen", "Clear View Model: $this")
        recordingSubscription?.unsubscribe()
        prefsSubscription?.unsubscribe()
        pendingSubscription?.unsubscribe()
    }

    init {
        val component = AppManager.getDependencyProvider()
        val recordingManager = component.getRecordingManager()
        val activeProfile = component.getActiveProfile()
        this.recordingManager = recordingManager
        this.prefsModel = activeProfile
        // Both streams are observed on the main thread because their subscribers call
        // LiveData.setValue, which must run on the main thread.
        prefsSubscription = prefsModel.delegate.updates
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(ResumeWatchingTagsSubscriber(this))
        recordingSubscription = recordingManager.recordingActionSuccess
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(RecentlyRecordedSubscriber(this))
    }
}
