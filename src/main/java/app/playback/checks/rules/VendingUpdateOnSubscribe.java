/*
 * On subscription, posts a VendingUpdateWaiter to the main looper, so the dialog and receiver are
 * set up on the UI thread whichever thread subscribed.
 */
package app.playback.checks.rules;

import android.os.Handler;
import android.os.Looper;

import rx.Observable;
import rx.Subscriber;

public class VendingUpdateOnSubscribe implements Observable.OnSubscribe {
  public final VendingUpdateCheck check;

  public VendingUpdateOnSubscribe(final VendingUpdateCheck check) {
    this.check = check;
  }

  public void call(final Object objSubscriber) {
    final Subscriber subscriber = (Subscriber) objSubscriber;
    // Bound to the main looper, not the caller's thread.
    final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    mainThreadHandler.post(new VendingUpdateWaiter(this, subscriber));
  }
}
