/*
 * IntentLauncher bound to one Activity that forwards every launch request and its arguments to
 * ActivityLauncher.startUriForResult.
 */
package d.a.a.a.b.di.scheduler

import android.app.Activity
import android.content.Intent
import app.deeplink2.ActivityLauncher

class ActivityNavigator(val activity: Activity) : IntentLauncher {
    override fun launchScreen(screen: String, pathParams: IntArray?, inComingRequestCode: Int, intent: Intent?) {
        ActivityLauncher.startUriForResult(activity, screen, pathParams, inComingRequestCode, intent)
    }
}
