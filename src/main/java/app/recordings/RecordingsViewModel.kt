/*
 * ViewModel that subscribes to the recording manager's success stream on creation and exposes a
 * status LiveData, which RecordingsSubscriber sets for each success. The subscription lasts until
 * onCleared unsubscribes it.
 */
package app.recordings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.di.AppComponent
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.RecordingManager
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class RecordingsViewModel : ViewModel() {

    private val mRecordingManager: RecordingManager

    private val mStatusData: MutableLiveData<String>

    private var mSubscription: Subscription? = null

    init {
        val component = AppManager.component as AppComponent.RestClientComponent
        mRecordingManager = component.recordingManager
        mStatusData = MutableLiveData()

        // Observed on the main thread because LiveData.setValue must be called there.
        mSubscription = mRecordingManager.recordingActionSuccess
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RecordingsSubscriber(this))
    }

    override fun onCleared() {
        mSubscription?.unsubscribe()
    }


    val statusData: MutableLiveData<String>
        get() = mStatusData
}
