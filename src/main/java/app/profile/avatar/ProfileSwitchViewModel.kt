/*
 * Switches the active profile in the background and reports the outcome through two LiveData
 * fields. On success it posts the new Profile. On failure it posts a ProfileSwitchError holding
 * the requested id and the cause. Each outcome is also sent to the remote log.
 */
package app.profile.avatar

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.analytics.RemoteLogHub
import app.di.AppComponent
import d.a.a.a.b.di.scheduler.RxSchedulers
import d.a.a.a.b.di.scheduler.SchedulerProvider
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.data.Profile
import rx.SingleSubscriber

class ProfileSwitchViewModel : ViewModel() {

    private val TAG = "ProfileViewModel"
    private val profileManager : ProfileManager = (AppManager.getComponent() as AppComponent.RestClientComponent).profileManager
    private val schedulers : SchedulerProvider = RxSchedulers()
    @JvmField val profileLiveData : MutableLiveData<Profile> = MutableLiveData()
    @JvmField val switchErrorLiveData: MutableLiveData<ProfileSwitchError> = MutableLiveData()

    fun switchProfile (profileId : String) {
        profileManager.switchActiveProfileSingle(profileId).
                subscribeOn(schedulers.ioScheduler()).
                subscribe(object : SingleSubscriber<Profile>() {
                    override fun onError(error: Throwable) {
                        RemoteLogHub.getInstance().log(TAG, LogLevel.ERROR,
                                "Switch profile Failed from View ModelError: " + error)
                        // The requested id travels with the error, so observers can tell which
                        // switch failed when several calls overlap.
                        switchErrorLiveData.value = ProfileSwitchError(profileId, error)
                    }

                    override fun onSuccess(profile: Profile) {
                        RemoteLogHub.getInstance().logDebug(TAG,
                                "Switch profile Succeeded from View Model")
                        // Observers of profileLiveData receive the Profile returned by the
                        // completed switch.
                        profileLiveData.value = profile
                    }
                })
    }

}
