/*
 * Rx action that, when called, logs a debug entry under the VendingManager tag and sends a
 * SUBSCRIPTION_CHANGED local broadcast. Only receivers registered with this process's
 * LocalBroadcastManager receive it.
 */
package app.base

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.analytics.RemoteLogHub
import com.symerex.client.connect.core.log.event.EventConstants
import rx.functions.Action0

/**
 * Broadcasts a local intent announcing a subscription change.
 */
internal class SubscriptionChangeAction(private val mContext: Context) : Action0 {
    override fun call() {
        RemoteLogHub.getInstance().log("VendingManager", EventConstants.LogLevel.DEBUG, "Broadcasting Vending change.")
        val broadcast = Intent("com.symerex.vending.SUBSCRIPTION_CHANGED")
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast)
    }
}
