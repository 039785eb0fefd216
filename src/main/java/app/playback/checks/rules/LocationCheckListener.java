/*
 * Turns the location checker's callbacks into one Boolean emission, or an error, for the
 * subscriber created in LocationCheckOnSubscribe. What happens on failure depends on the owner's
 * mustSucceed flag.
 */
package app.playback.checks.rules;

import rx.Subscriber;

import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.authorization.PlaybackException;

import app.analytics.RemoteLogHub;

public class LocationCheckListener implements LocationChecker.LocationCallback {

  public final LocationCheckOnSubscribe owner;
  public final Subscriber subscriber;

  public LocationCheckListener(LocationCheckOnSubscribe owner, Subscriber subscriber) {
    this.owner = owner;
    this.subscriber = subscriber;
  }

  @Override
  public void onFailure(boolean needLocationUpdate) {
    RemoteLogHub.getInstance().log(LocationCheck.logTag(), EventConstants.LogLevel.WARN, "Location check failed while trying to play content");
    // The first attempt emits false and completes, so runCheck can decide whether to try the
    // fallback. The fallback attempt errors instead.
    if (!owner.mustSucceed) {
      subscriber.onNext(false);
      subscriber.onCompleted();
    } else {
      subscriber.onError(new PlaybackException(owner.gate.getType()));
    }
  }

  @Override
  public void onSuccess() {
    // Success emits true and completes, in both modes.
    subscriber.onNext(true);
    subscriber.onCompleted();
  }

  @Override
  public boolean isActive() {
    // Returns mustSucceed, so only fallback listeners report themselves as active.
    return owner.mustSucceed;
  }
}
