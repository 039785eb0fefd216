package app.location;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;

import rx.SingleSubscriber;

import com.google.android.gms.common.api.ResolvableApiException;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.analytics.RemoteLogHub;

import com.google.android.gms.tasks.OnFailureListener;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Failure handler for the location settings check. Each path emits one boolean, either right away
 * or later through a local broadcast.
 */
public class LocationSettingsResolver implements OnFailureListener {

  public final SingleSubscriber<? super Boolean> subscriber;
  public final LocationSettingsObserver observer;

  public LocationSettingsResolver(final LocationSettingsObserver observer,
                                  final SingleSubscriber<? super Boolean> subscriber) {
    this.observer = observer;
    this.subscriber = subscriber;
  }

  /**
   * Called when the location settings check fails. Asks the user to change the settings when the
   * failure can be resolved, otherwise reports a failed check to the subscriber.
   *
   * @param e The Exception thrown during the Task
   */
  @Override public void onFailure(Exception e) {
    RemoteLogHub.getInstance().log(LocationChecker.TAG, EventConstants.LogLevel.DEBUG,
                                   "Location settings are not satisfied. Show the user a dialog to change location settings ");
    // Only a resolvable failure can prompt the user to change settings.
    if (e instanceof ResolvableApiException) {
      ResolvableApiException resolvable = (ResolvableApiException) e;
      StatusBroadcastReceiver statusBroadcastReceiver = new StatusBroadcastReceiver();
      try {
        // the result of the resolution comes back as a local broadcast
        resolvable.startResolutionForResult(AppManager.getCurrentActivity(), 30586);
        // Registered only after the resolution starts, so a failed start leaves nothing to
        // unregister.
        LocalBroadcastManager.getInstance(observer.checker.context).registerReceiver(statusBroadcastReceiver,
            new IntentFilter("com.symerex.mobiconnect.LOCATION_SETTINGS_STATUS_UPDATE"));

      } catch (IntentSender.SendIntentException e1) {
        RemoteLogHub.getInstance().log(LocationChecker.TAG, EventConstants.LogLevel.DEBUG,
                                       "PendingIntent unable to execute request.");
        // On this path checkingInProgress stays set, since only the receiver clears it.
        subscriber.onSuccess(false);
      }
    } else {
      RemoteLogHub.getInstance()
                  .log(LocationChecker.TAG, EventConstants.LogLevel.DEBUG,
                       "Location settings are inadequate, and cannot be fixed here. Dialog not created.");

      subscriber.onSuccess(false);
    }
  }

  /**
   * Holds the resolver's subscriber so the broadcast result reaches the original caller.
   */
  private class StatusBroadcastReceiver extends BroadcastReceiver {

    /**
     * Receives the status code of the location settings resolution, reports whether it succeeded
     * and unregisters itself.
     *
     * @param intent The broadcast carrying the status code.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      RemoteLogHub.getInstance().log(LocationChecker.TAG, EventConstants.LogLevel.DEBUG,
                                     "Received Location Settings Updated Status Code.");
      // Cleared only when a resolution result arrives.
      observer.checker.checkingInProgress = false;
      // A missing intent or extra defaults to 0, which is Activity.RESULT_CANCELED, so the result
      // is false.
      int statusCode = 0;
      if (intent != null) {
        // The extra key is the same string as the action.
        statusCode = intent.getIntExtra("com.symerex.mobiconnect.LOCATION_SETTINGS_STATUS_UPDATE", 0);
      }
      subscriber.onSuccess(statusCode == Activity.RESULT_OK);
      // Unregisters after the first broadcast, so each registration emits once.
      LocalBroadcastManager.getInstance(observer.checker.context).unregisterReceiver(this);
    }
  }
} // end LocationSettingsResolver
