/*
 * Turns a LOCATION_PERMISSION_STATUS from an rx Single into one outcome: the checker callback's
 * success, its failure, a permission overlay, or the checker's blocking alert. It reads and writes
 * state on the shared LocationChecker (locationMode, activityRef, locationCallback,
 * progressDialog). Both onSuccess and onError unsubscribe at the end, so one result is handled per
 * subscriber.
 */
package app.location;

import android.app.Activity;

import rx.SingleSubscriber;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.location.LocationChecker.LOCATION_MODE;
import com.symerex.client.connect.core.location.LocationChecker.LOCATION_PERMISSION_STATUS;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.alert.BaseAlert;
import app.analytics.RemoteLogHub;
import app.image.PermissionDialog;

/**
 * Subcriber for location status
 *
 */
public class LocationStatusSubscriber extends SingleSubscriber<LOCATION_PERMISSION_STATUS> {

  public final LocationChecker checker;

  public LocationStatusSubscriber(LocationChecker checker) {
    this.checker = checker;
  }

  @Override
  public void onError(final Throwable throwable) {
    RemoteLogHub.getInstance().log(
        LocationChecker.TAG, EventConstants.LogLevel.ERROR, "Location Status Subscriber received error: {}",
        throwable);
    if (null != checker.locationCallback) {
      checker.locationCallback.onFailure(true);
    }
    unsubscribe();
  }

  @Override
  public void onSuccess(LOCATION_PERMISSION_STATUS status) {
    RemoteLogHub.getInstance().logDebug(LocationChecker.TAG, "LocationStatusSubscriber onCallback: {}", status.name());
    Activity activity = checker.activityRef.get();
    // Success when fully permitted, or in LOCATION_DETECTION mode when the query itself succeeded;
    // QUERY_SUCCESS in any other mode falls through to the later branches.
    if (status == LOCATION_PERMISSION_STATUS.PERMITTED || (checker.locationMode == LOCATION_MODE.LOCATION_DETECTION
        && status == LOCATION_PERMISSION_STATUS.QUERY_SUCCESS)) {
      if (null != checker.locationCallback) {
        checker.locationCallback.onSuccess();
      }
    } else if (activity == null && null != checker.locationCallback) {
      // This branch needs both a missing activity and a callback; with no callback it falls
      // through, so a null activity can still reach the overlay or alert paths below.
      checker.locationCallback.onFailure(true);
    } else if ((checker.locationMode == LOCATION_MODE.LOCATION_DETECTION) &&
        (LOCATION_PERMISSION_STATUS.LOCATION_SERVICES_NOT_ENABLED == status)) {
      RemoteLogHub.getInstance().logDebug(LocationChecker.TAG, "LOCATION_SERVICES_NOT_ENABLED! Showing Permission Overlay");
      BaseAlert.ButtonClickListener listener = new BaseAlert.ButtonClickListener() {
        @Override
        public void onDialogButtonClicked(int btn) {
         checker.onRetry(btn);
        }
      };
      // fall back to the current activity when the referenced one is gone
      if (activity == null || activity.isDestroyed()) {
        // Reached with a null activity only when no callback is set; the current activity then
        // stands in.
        activity = AppManager.getCurrentActivity();
      }
      // Stored on the checker, and each overlay button press is forwarded to checker.onRetry with
      // the button id.
      checker.progressDialog = new PermissionDialog(activity, 1, listener);
      checker.progressDialog.showPermissionOverlay(activity);
    } else {
      RemoteLogHub.getInstance().logDebug(LocationChecker.TAG, "Show Blocking Alert");
      checker.showLocationAlert(status);
    }
    unsubscribe();
  }

} // END LocationStatusSubscriber
