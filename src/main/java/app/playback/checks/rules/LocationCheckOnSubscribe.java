/*
 * Starts a location check on each subscription, using the app component's location checker and the
 * Activity held by the LocationCheck. Results arrive asynchronously through a
 * LocationCheckListener bound to the subscriber, and that listener emits and terminates the
 * subscriber.
 */
package app.playback.checks.rules;

import android.app.Activity;

import rx.Observable;
import rx.Subscriber;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.location.LocationChecker;

import app.di.AppComponent;

public class LocationCheckOnSubscribe implements Observable.OnSubscribe {

  public final LocationCheck gate;
  /**
   * True for the fallback run, where a failure errors instead of emitting false.
   */
  public final boolean mustSucceed;

  public LocationCheckOnSubscribe(final LocationCheck general, boolean mustSucceed) {
    gate = general;
    this.mustSucceed = mustSucceed;
  }

  public void call(Object objSubscriber) {
    Subscriber subscriber = (Subscriber) objSubscriber;

    LocationChecker locationChecker = ((AppComponent.RestClientComponent) AppManager.component).getLocationChecker();
    Activity activity = gate.activity;
    LocationCheckListener listener = new LocationCheckListener(LocationCheckOnSubscribe.this, subscriber);
    // Nothing is emitted here. The listener emits later, when the checker calls back.
    locationChecker.startLocationCheck(activity, listener, LocationChecker.LOCATION_MODE.STATUS_UPDATE);
  }
}
