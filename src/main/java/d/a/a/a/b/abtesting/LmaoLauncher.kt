/*
 * Starts a target app by broadcasting an intent whose action is read from the
 * lmao_launch_target_app string resource, after logging the launch; the intent carries no extras
 * or target component.
 */
package d.a.a.a.b.abtesting

import android.app.Activity
import android.content.Intent

import com.symerex.client.connect.core.log.event.EventConstants

import app.R
import app.analytics.RemoteLogHub

class LmaoLauncher {

    fun launchTargetApp(activity: Activity) {
        RemoteLogHub.getInstance().log("b", EventConstants.LogLevel.VERBOSE, "Starting application from LMAO app")
        val targetActivityPackageName = activity.getString(R.string.lmao_launch_target_app)
        val intent = Intent()
        intent.action = targetActivityPackageName
        activity.sendBroadcast(intent)
    }
}
