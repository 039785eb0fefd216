/*
 * Runs on the main thread to complete the vending fallback. If the state is already updated, it
 * emits true at once; otherwise it shows the splash dialog and waits. A local broadcast of the
 * subscription-changed action dismisses the dialog, emits true if the subscriber is still
 * subscribed, and unregisters the receiver. Cancelling the dialog unregisters the receiver and
 * errors the subscriber.
 */
package app.playback.checks.rules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import rx.Subscriber;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.vending.VendingManager;

import app.analytics.RemoteLogHub;

public class VendingUpdateWaiter implements Runnable {

  public final VendingUpdateOnSubscribe listener;
  public final Subscriber subscriber;

  public VendingUpdateWaiter(VendingUpdateOnSubscribe listener, Subscriber subscriber) {
    this.listener = listener;
    this.subscriber = subscriber;
  }

  @Override
  public void run() {
    // Checked again because the state may have changed between evaluate and this posted run.
    if (VendingManager.getInstance().state.isUpdated()) {
      // Vending is already updated so fall out quickly.
      subscriber.onNext(true);
      subscriber.onCompleted();
    } else {
      final VendingUpdateCheck.VendingUpdateDialog dialog =
          new VendingUpdateCheck.VendingUpdateDialog(listener.check.activity, null);

      // Kept so the cancel listener can unregister through the same context used for registration.
      final Context appContext = listener.check.activity.getApplicationContext();

      IntentFilter filter = new IntentFilter();
      filter.addAction("com.symerex.vending.SUBSCRIPTION_CHANGED");
      final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          RemoteLogHub.getInstance().log("VendingManager", EventConstants.LogLevel.INFO, "Vending has been updated, dismiss dialog.");

          // Avoids dismissing a dialog that is no longer showing.
          if (dialog.isShowing()) {
            dialog.dismiss();
          }

          // Skips emission once the subscriber has unsubscribed.
          if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(true);
            subscriber.onCompleted();
          }

          // Unregistering itself makes the receiver handle only the first broadcast.
          LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
      };

      // Registered before the dialog is shown, so an update that arrives while it is visible is
      // caught.
      LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, filter);
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          RemoteLogHub.getInstance().log("VendingManager", EventConstants.LogLevel.DEBUG, "Vending update dialog cancelled");
          LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
          // A cancel becomes an error, so runCheck fails with this Throwable rather than with a
          // PlaybackException.
          subscriber.onError(new Throwable("Vending update dialog canceled"));
        }
      });

      // Shown last, after the receiver and cancel listener are in place.
      dialog.show();
    }
  }
}
