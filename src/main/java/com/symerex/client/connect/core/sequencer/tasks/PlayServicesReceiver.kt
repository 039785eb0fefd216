package com.symerex.client.connect.core.sequencer.tasks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.client.shared.connect.core.startup.tasks.GooglePlayTask
import app.analytics.RemoteLogHub
import com.google.android.gms.common.ConnectionResult
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import rx.Subscriber

/**
 * Receives the Google Play Services status update and passes on to the
 * subscriber whether the services are available.
 */
class PlayServicesReceiver(private val task: GooglePlayTask, private val context: Context, private val subscriber: Subscriber<in Boolean>) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        RemoteLogHub.getInstance().log("Startup Sequence", LogLevel.DEBUG, "Received Play Services Status Update: {}", intent)

        // Make sure we only catch this once.
        LocalBroadcastManager.getInstance(this@PlayServicesReceiver.context).unregisterReceiver(this)

        // The onReceive parameter shadows the stored context, so the qualified reference is needed
        // above. Availability is checked directly here instead of being read from the intent. The
        // subscriber gets true only for ConnectionResult.SUCCESS and then completes.
        val connectionResult = task.apiAvailability.isGooglePlayServicesAvailable(context)

        subscriber.onNext(connectionResult == ConnectionResult.SUCCESS)
        subscriber.onCompleted()
    }
}
