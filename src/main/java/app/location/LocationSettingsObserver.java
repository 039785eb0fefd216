/*
 * Checks once, through the Play Services settings client, whether the device's location settings
 * satisfy a single balanced-power location request, and reports the outcome as a Boolean to the
 * subscriber of an rx Single. On success the subscriber gets true on the main thread. On failure
 * the same subscriber and this observer go to LocationSettingsResolver, which either prompts the
 * user or emits false. The shared LocationChecker supplies the context and has its
 * checkingInProgress flag raised here; only the resolver's broadcast receiver lowers it.
 */
package app.location;

import rx.Single;
import rx.SingleSubscriber;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.analytics.RemoteLogHub;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

/**
 * Observer for managing permission needed for location check to work
 */
public class LocationSettingsObserver implements Single.OnSubscribe {

  public final LocationChecker checker;

  public LocationSettingsObserver(final LocationChecker checker) {
    this.checker = checker;
  }

  @Override
  public void call(Object object) {
    // The raw OnSubscribe hands over an Object, so this cast assumes the Single was created to
    // emit Boolean.
    @SuppressWarnings("unchecked")
    final SingleSubscriber<? super Boolean> locationSettingsRequestSubscriber = (SingleSubscriber<? super Boolean>) object;
      // Raised before the asynchronous check starts; the success path below never clears it.
      checker.checkingInProgress = true;
      // setNumUpdates(1) describes a one-shot request, so the check concerns a single fix at
      // balanced accuracy.
      LocationRequest locationRequest = new LocationRequest().setNumUpdates(1).setPriority(
          LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

      LocationSettingsRequest.Builder builder =
          new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).setAlwaysShow(true);

      SettingsClient client = LocationServices.getSettingsClient(checker.context);
      // The check runs asynchronously; its result reaches only the listeners attached below.
      Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

      task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener<LocationSettingsResponse>() {
        @Override
        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
          // All location settings are satisfied. Notify the observer
          RemoteLogHub.getInstance().log(LocationChecker.TAG, EventConstants.LogLevel.DEBUG,
                                         "All location settings are satisfied");
          locationSettingsRequestSubscriber.onSuccess(true);
        }
      });
      // Failures are handed to the resolver on the main thread with this observer, giving it
      // access to the checker's context and flag.
      task.addOnFailureListener(TaskExecutors.MAIN_THREAD,
                                new LocationSettingsResolver(this, locationSettingsRequestSubscriber));
  }
} // end LocationSettingsObserver
