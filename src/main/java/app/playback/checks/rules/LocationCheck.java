/*
 * Location gate whose normal run happens only when the location feature flag is on; otherwise the
 * check passes. The check is blocking, so in strict mode a failure gets a fallback run, and a
 * failure in that run is an error.
 */
package app.playback.checks.rules;

import android.app.Activity;

import com.symerex.client.connect.core.featureflags.FeatureFlags;

import rx.Observable;

public class LocationCheck implements CheckRule {

  public Activity activity;

  public LocationCheck(Activity context) {
    this.activity = context;
  }

  @Override
  public Observable<Boolean> evaluate() {
    // With the flag off, the check passes at once without touching location services.
    return FeatureFlags.getEnableLocationCheck() ?
        Observable.create(new LocationCheckOnSubscribe(this, false)) :
        Observable.just(true);
  }

  @Override
  public Observable<Boolean> evaluateFallback() {
    // mustSucceed is true here, so a location failure becomes a PlaybackException of type 3
    // instead of false.
    return Observable.create(new LocationCheckOnSubscribe(this, true));
  }

  @Override
  public boolean isBlocking() {
    return true;
  }

  @Override
  public int getType() {
    return 3;
  }

  public static String logTag() {
    return "k";
  }
}
