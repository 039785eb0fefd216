/*
 * Gives an activity that implements ScreenView a set of shared behaviour. It forwards two activity
 * results as local broadcasts and relays two local refresh broadcasts back to the screen's
 * onRefreshAction. It also holds one alert-queue subscription. registerRefreshReceiver and
 * unregisterRefreshReceiver are meant to be paired, though unregistering twice is tolerated by
 * catching the IllegalArgumentException. subscribe can be repeated, because it drops any earlier
 * subscriber before creating a new one.
 */
package com.symerex.client.connect.core

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.alert.AlertQueue
import app.alert.BaseAlert
import app.analytics.RemoteLogHub
import app.base.AlertSubscriber
import app.base.ScreenView
import rx.Subscriber
import com.symerex.client.connect.core.log.event.EventConstants

class CoreActivityDelegate(val coreActivity: ScreenView) {
    private val TAG = CoreActivityDelegate::class.java.simpleName
    /**
     * The ScreenView must also be an Activity, or this cast throws ClassCastException when the
     * delegate is constructed.
     */
    val activity = coreActivity as Activity
    var subscription: Subscriber<BaseAlert>? = null
    private val handler = Handler(activity.mainLooper)

    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Received Intent: " + intent.action)
            coreActivity.onRefreshAction(intent.action)
        }
    }

    /**
     * Forwards the Play Services and location settings request results as local broadcasts.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // For request code 9000 only the fact that a result arrived is broadcast; the result
            // code and data are logged but not forwarded.
            9000 -> {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "GooglePlayServices result code:$resultCode intent:$data")
                val intent = Intent("com.symerex.mobiconnect.PLAY_SERVICES_STATUS_UPDATE")
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
            }
            30586 -> {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Location Settings Request result code:$resultCode")
                val locationIntent = Intent("com.symerex.mobiconnect.LOCATION_SETTINGS_STATUS_UPDATE")
                // The result code travels as an extra keyed by the same string as the action, so
                // receivers read it with that key.
                locationIntent.putExtra("com.symerex.mobiconnect.LOCATION_SETTINGS_STATUS_UPDATE", resultCode)
                LocalBroadcastManager.getInstance(activity).sendBroadcast(locationIntent)
            }
        }
    }

    fun unregisterRefreshReceiver() {
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver)
        } catch (e: IllegalArgumentException) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "RefreshReceiver is already unregistered")
        }

    }

    fun subscribe() {
        if (subscription != null) {
            // Unsubscribing the old subscriber first stops it from receiving alerts alongside the
            // new one.
            subscription!!.unsubscribe()
        }
        subscription = null
        subscription = AlertSubscriber(this)
        AlertQueue.getInstance().subscribe(subscription!!)
        coreActivity.logScreenView()
    }

    fun registerRefreshReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.symerex.vending.SUBSCRIPTION_CHANGED")
        intentFilter.addAction("com.symerex.mobiconnect.REFRESH_UI")
        // Only these two actions reach onRefreshAction, which gets the intent's action string
        // unchanged.
        LocalBroadcastManager.getInstance(activity).registerReceiver(refreshReceiver, intentFilter)
    }
}
