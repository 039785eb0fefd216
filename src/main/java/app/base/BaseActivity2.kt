/*
 * Ties the activity lifecycle to a CoreActivityDelegate, created in onCreate, which also registers
 * the refresh receiver that onDestroy unregisters. onResume subscribes through the delegate and
 * onPause unsubscribes and clears that subscription. Activity and permission results pass on to
 * the delegate and the PermissionManager. Error alerts show with a listener that logs their
 * dismissal remotely, and other alerts show directly.
 */
package app.base

import android.content.Intent
import android.os.Bundle
import app.analytics.RemoteLogHub
import app.alert.AlertQueue
import app.alert.BaseAlert
import app.alert.ErrorAlert
import app.content.PermissionManager
import com.symerex.client.connect.core.CoreActivityDelegate
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.ui.alert.ErrorType
import androidx.fragment.app.FragmentActivity

/**
 * Base activity that hands its lifecycle to a [CoreActivityDelegate] and shows incoming alerts.
 */
abstract class BaseActivity2 : FragmentActivity(), ScreenView {
    // Shared logic class
    protected lateinit var activityDelegate: CoreActivityDelegate

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs after the framework's own handling so the delegate sees every result this activity
        // receives.
        activityDelegate.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAlert(alert: BaseAlert) {
        // Only ErrorAlert gets errorListener, so only error dismissals are logged; every other
        // alert kind shows plainly.
        if (alert is ErrorAlert) {
            AlertQueue.getInstance()
            alert.showError(this, errorListener)
        } else {
            AlertQueue.getInstance()
            alert.show(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any override touches activityDelegate, since reading the unset lateinit
        // field throws.
        activityDelegate = CoreActivityDelegate(this)
        activityDelegate.registerRefreshReceiver()
    }

    override fun onDestroy() {
        // Undoes the registration made in onCreate while the delegate is still usable.
        activityDelegate.unregisterRefreshReceiver()

        BaseAlert.resetQueue()

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        // Unsubscribe from the rx in the context.
        activityDelegate.subscription?.also { it.unsubscribe() }
        // Cleared after unsubscribing so a repeated onPause finds nothing left to unsubscribe.
        activityDelegate.subscription = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the results on with the delegate's activity.
        PermissionManager.getInstance().onRequestPermissionsResult(
                requestCode, permissions, grantResults, activityDelegate.activity)
    }

    override fun onResume() {
        super.onResume()

        // Subscribe to the rx in the context.
        activityDelegate.subscribe()
    }

    /**
     * Refresh actions are ignored here; subclasses override this to react.
     */
    override fun onRefreshAction(action: String) {}

    /**
     * Tag for the remote log entries written by errorListener.
     */
    private val TAG = BaseActivity2::class.java.simpleName

    /**
     * Shared by every ErrorAlert shown from onAlert; it only logs the dismissed error type at
     * ERROR level.
     */
    private val errorListener: ErrorAlert.ErrorDismissListener = object : ErrorAlert.ErrorDismissListener {
        override fun onUserDismissedError(errorType: ErrorType) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "Error Alert received: $errorType")
        }
    }
}
