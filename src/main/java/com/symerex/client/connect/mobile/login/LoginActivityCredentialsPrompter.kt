/*
 * Launches the login screen and makes the calling thread wait for its outcome, using local
 * broadcasts to carry the result back. A receiver listening for a "validated" or a "cancelled"
 * action is registered first. The activity is then started on the UI thread, and the caller blocks
 * on a one-count latch. The receiver stores the credentials only for the validated action and
 * always releases the latch. The receiver is unregistered on every exit path.
 */
package com.symerex.client.connect.mobile.login

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.analytics.RemoteLogHub
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.log.event.EventConstants
import java.util.concurrent.CountDownLatch

const val TAG = "UserCredentialsPrompter"

/**
 * Starts the login screen and blocks until the credentials are validated or the screen is cancelled.
 * Returns null when the login was cancelled or the wait was interrupted.
 */
fun promptForUserCredentials(context: Context, activity: Activity): AuthenticationInfo? {
    val filter = IntentFilter()
    filter.addAction("symerex.intent.action.CREDENTIALS_VALIDATED")
    filter.addAction("symerex.intent.action.LOGIN_SCREEN_CANCELLED")

    // A count of one means the first matching broadcast releases the waiter, and any later
    // broadcast has no further effect.
    val latch = CountDownLatch(1)

    // This is set on the receiver's thread and read after await; the latch's countDown/await
    // pairing makes the write visible to the waiting thread.
    var authInfo: AuthenticationInfo? = null
    val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A cancel broadcast skips this, leaves authInfo null, and so the function returns
            // null.
            if ("symerex.intent.action.CREDENTIALS_VALIDATED" == intent.action) {
                authInfo = intent.getParcelableExtra<AuthenticationInfo>("symerex.intent.extra.AUTH_INFO")
            }
            latch.countDown()
        }
    }

    // The receiver is registered before the activity starts, so a result broadcast can't arrive
    // unheard.
    LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, filter)

    activity.runOnUiThread {
        RemoteLogHub.getInstance().log(
            TAG,
            EventConstants.LogLevel.INFO,
            "Starting login activity"
        )
        activity.startActivity(
            Intent(context, LoginActivity::class.java)
        )
    }

    var result: AuthenticationInfo? = null
    try {
        // This waits with no timeout. Because LocalBroadcastManager delivers to receivers on the
        // main looper, calling this from the main thread would block delivery.
        latch.await()
        result = authInfo
    } catch (e: InterruptedException) {
        RemoteLogHub.getInstance().log(
            TAG,
            EventConstants.LogLevel.ERROR,
            "got interrupted exception waiting for login"
        )
    } finally {
        // Unregistering in finally covers both the normal return and the interrupted path.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver)
    }

    return result
}
