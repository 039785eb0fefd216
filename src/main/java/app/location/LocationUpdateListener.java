/*
 * Relays a location fix from Android's LocationListener to an rx SingleSubscriber, first
 * cancelling the checker's refresh expiry. Provider and status callbacks do nothing.
 */
package app.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import rx.SingleSubscriber;

import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.analytics.RemoteLogHub;

/**
 * Callback used to relay location changes
 *
 */
public class LocationUpdateListener implements LocationListener {

  public final LocationChecker checker;
  public final SingleSubscriber<? super Location> subscriber;

  public LocationUpdateListener(LocationChecker checker, SingleSubscriber<? super Location> subscriber) {
    this.checker = checker;
    this.subscriber = subscriber;
  }

  @Override
  public void onLocationChanged(Location location) {
    RemoteLogHub.getInstance().log(LocationChecker.TAG, EventConstants.LogLevel.DEBUG, "onLocationChanged called");
    // A fix arriving after the subscriber has unsubscribed is ignored and leaves the refresh
    // expiry untouched.
    if (subscriber.isUnsubscribed()) {
    } else {
      // Cancels the checker's pending refresh expiry before the location is emitted.
      checker.cancelRefreshExpiry();
      subscriber.onSuccess(location);
    }
  }

  @Override public void onStatusChanged(String s, int i, Bundle bundle) {

  }

  @Override public void onProviderEnabled(String s) {

  }

  @Override public void onProviderDisabled(String s) {

  }

} // END LocationUpdateListener
