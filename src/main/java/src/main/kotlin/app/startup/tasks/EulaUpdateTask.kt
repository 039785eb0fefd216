package app.startup.tasks

import android.content.Context
import app.content.Preferences as PreferenceStore
import app.analytics.RemoteLogHub as MobiLog
import app.task.sequence.ContextTask
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.data.Profile
import com.symerex.client.connect.core.log.event.EventConstants
import app.track.model.StringUtils
import rx.functions.Action1

/**
 * Stores the accepted EULA state on the admin profile on the backend.
 */
class EulaUpdateTask(private val profileManager: ProfileManager,
                     private val sharedPrefsManager: PreferenceStore,
                     context: Context) : ContextTask(context) {
    override fun execute() {
        profileManager.adminProfile?.run {
            // The flag is stored as the string "true", which isCompleted reads back with
            // toBoolean.
            eula_accepted = "true"
            profileManager.updateProfile(this)
                    .subscribe(Action1<Profile> { taskComplete() },
                            Action1<Throwable> { t -> MobiLog.getLog().log("Startup Sequence", EventConstants.LogLevel.ERROR, "Failed to update EULA status: $t")
                                MobiLog.getLog().log("Startup Sequence", EventConstants.LogLevel.ERROR, StringUtils.getStackTraceString(t))
                                taskComplete() })
        } ?:
                // if the admin profile doesn't exist, we consider this "complete"
                taskComplete()
    }

    /**
     * Complete if the active profile has the EULA already accepted, OR if
     * the EULA was previously accepted according to the shared preferences.
     */
    override fun isCompleted(): Boolean {
        // A missing profile, or a missing or non-"true" value, counts as not accepted. The
        // toBoolean comparison ignores case.
        val userAlreadyAccepted = profileManager.activeProfile?.eula_accepted?.toBoolean() ?: false
        return userAlreadyAccepted || sharedPrefsManager.isEulaAccepted
    }
}
