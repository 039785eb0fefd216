/*
 * Waits for the single Long from the standby timer and, if the owning fragment is still attached
 * to an activity, sends the close-app intent as a local broadcast; success and error both end the
 * subscription.
 */
package app.channel.switching;

import android.content.Intent;

import rx.SingleSubscriber;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Broadcasts the close-app intent when the standby timer fires.
 */
public class CloseAppSubscriber extends SingleSubscriber<Long> {
  public final StandbyFragment owner;

  public CloseAppSubscriber(StandbyFragment owner) {
    this.owner = owner;
  }

  @Override public void onError(Throwable throwable) {
    unsubscribe();
  }

  @Override public void onSuccess(Long aLong) {
    if (owner.getActivity() != null) {
      Intent closeIntent = new Intent("com.symerex.mobiconnect.CLOSE_APP");
      LocalBroadcastManager.getInstance(owner.getContext()).
          sendBroadcast(closeIntent);
    }
    unsubscribe();
  }
}
