/*
 * Runs after the shared dialog closes, whatever closed it. It clears the showing flag and forwards
 * the dismiss only when AlertState.dismissEnabled is true. For fatal alerts it broadcasts the
 * close-app intent, then hands one pending alert to AlertQueue and unregisters the
 * persistent-alert listeners.
 */
package app.alert

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.content.AppUtils

class AlertDismissListener(private val owner: AlertManager,
                           private val config: BaseAlert,
                           private val activity: Activity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        AlertState.showing = false
        // dismissAlert clears this flag first, so closes forced by foreground or network events
        // neither reach the alert's dismiss listener nor close the app.
        if (AlertState.dismissEnabled) {
            if (config.dismissListener != null) {
                config.dismissListener.onDismiss(dialog)
            }
        }
        if (config.fatal && AlertState.dismissEnabled) {
            val finishApp = Intent("com.symerex.mobiconnect.CLOSE_APP")
            LocalBroadcastManager.getInstance(activity).sendBroadcast(finishApp)
        }
        // The next held alert, if any, goes to AlertQueue rather than being shown directly from
        // here.
        if (!owner.pendingAlerts.isEmpty()) {
            AlertQueue.instance.enqueue(owner.pendingAlerts.poll())
        }
        owner.releaseListeners()
        activity.applicationContext
        AppUtils.doNothing()
    }
}
