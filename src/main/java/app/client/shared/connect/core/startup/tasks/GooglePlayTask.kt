package app.client.shared.connect.core.startup.tasks

import android.content.Context
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.analytics.RemoteLogHub
import app.task.sequence.ContextTask
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.sequencer.tasks.PlayServicesReceiver
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.Subscriptions

/**
 * Startup task that holds the sequence until Google Play services are available. A problem the
 * user can resolve shows the Play services error dialog with request code 9000; its result comes
 * back through CoreActivityDelegate as a PLAY_SERVICES_STATUS_UPDATE local broadcast, and
 * PlayServicesReceiver then checks availability again. Any other problem fails the task.
 */
class GooglePlayTask(context: Context) : ContextTask(context) {

    val apiAvailability: GoogleApiAvailability = GoogleApiAvailability.getInstance()

    private var subscription: Subscription? = null

    override fun isCompleted(): Boolean {
        return apiAvailability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    override fun execute() {
        val errorCode = apiAvailability.isGooglePlayServicesAvailable(context)
        if (errorCode == ConnectionResult.SUCCESS) {
            taskComplete()
            return
        }
        RemoteLogHub.getInstance().log(TAG, LogLevel.DEBUG, "Google Play Services not available: {}", errorCode)
        val activity = AppManager.getCurrentActivity()
        if (activity == null || !apiAvailability.isUserResolvableError(errorCode)) {
            taskError(Exception("This device does not support the appropriate Google Play Service."))
            return
        }
        // Only one wait runs at a time; an earlier one is dropped with its receiver.
        subscription?.unsubscribe()
        subscription = Observable.create<Boolean> { subscriber ->
            val receiver = PlayServicesReceiver(this, context, subscriber)
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, IntentFilter(ACTION_STATUS_UPDATE))
            subscriber.add(Subscriptions.create { LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver) })
            apiAvailability.getErrorDialog(activity, errorCode, REQUEST_CODE)?.show()
        }
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({ available ->
                if (available) {
                    taskComplete()
                } else {
                    taskError(Exception("This device does not support the appropriate Google Play Service."))
                }
            }, { error -> taskError(error) })
    }

    override fun cancel() {
        subscription?.unsubscribe()
    }

    companion object {
        private const val TAG = "GooglePlayTask"
        const val REQUEST_CODE = 9000
        const val ACTION_STATUS_UPDATE = "com.symerex.mobiconnect.PLAY_SERVICES_STATUS_UPDATE"
    }
}
