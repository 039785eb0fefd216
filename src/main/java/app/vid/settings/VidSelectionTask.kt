/*
 * Opens the vid selection screen and waits for the local "vid-select-event" broadcast. execute
 * registers the receiver before launching the screen. The receiver pushes true to the
 * VidInfoManager's stateSubject and marks the task complete, and onFinished unregisters it.
 * isCompleted treats the task as already done when multi-vid is disabled or a vid was selected
 * before.
 */
package app.vid.settings

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.base.AppStrings
import app.content.Preferences as PreferenceStore
import app.deeplink2.DeepLinkUrls as PathHelper
import d.a.a.a.b.di.scheduler.IntentLauncher
import app.task.sequence.ContextTask
import com.symerex.client.connect.core.featureflags.FeatureFlags

class VidSelectionTask(
    activity: Activity,
    private val localBroadcastManager: LocalBroadcastManager,
    private val appNavigator: IntentLauncher,
    private val vidManager: VidInfoManager
) : ContextTask(activity.applicationContext) {

    private var receiver: VidSelectedReceiver? = null

    override fun execute() {
        receiver = VidSelectedReceiver()
        // Registering before launching the screen means a broadcast sent by that screen is not
        // missed.
        localBroadcastManager.registerReceiver(receiver!!, IntentFilter("vid-select-event"))
        // Vid selection screen path: base url, screen path and query
        val path = StringBuilder().append(PathHelper.baseUrl())
                .append(PathHelper.appContext.getString(AppStrings.path_vid_selection))
                .append("?")
                .append("isDeepLink=false")
                .toString()
        appNavigator.launchScreen(path, null, -1, null)
    }

    override fun isCompleted(): Boolean {
        // With enableMultiVid off this returns true whatever the preference is; with it on, it
        // returns the stored "is_vid_selected" value, false by default.
        return !FeatureFlags.enableMultiVid || PreferenceStore.getInstance().preferences.getBoolean("is_vid_selected", false)
    }

    override fun onFinished() {
        receiver?.let {
            localBroadcastManager.unregisterReceiver(it)
        }
        // Clearing the field makes a second onFinished call skip unregistering.
        receiver = null
    }

    inner class VidSelectedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            vidManager.stateSubject.onNext(true)
            taskComplete()
        }
    }
}
