/*
 * Holds playback until the vending state is updated, unless background vending is switched off.
 * The check is blocking. In strict mode a failed check makes the fallback, through
 * VendingUpdateOnSubscribe and VendingUpdateWaiter, show a full-screen splash dialog and wait for
 * the update broadcast. Outside strict mode it fails at once with type 13.
 */
package app.playback.checks.rules;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;

import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.vending.VendingManager;

import app.analytics.RemoteLogHub;
import app.base.DialogResources;
import app.base.LayoutIds;

import rx.Observable;

public class VendingUpdateCheck implements CheckRule {

  /**
   * Hosts the waiting dialog and supplies the application context for the broadcast receiver.
   */
  public Activity activity;

  public VendingUpdateCheck(Activity context) {
    this.activity = context;
  }

  /**
   * Passes when background vending is disabled or the vending update has already finished.
   */
  @Override
  public Observable<Boolean> evaluate() {
    ((RemoteLogHub.PlaybackLogger) RemoteLogHub.playbackLogger()).log("Vending update check");
    // Passes when background vending is off, whatever the vending state.
    return Observable.just(!FeatureFlags.getEnableBackgroundVending() || VendingManager.getInstance().state.isUpdated());
  }

  @Override
  public Observable<Boolean> evaluateFallback() {
    // Each subscription posts a new waiter to the main thread.
    return Observable.create(new VendingUpdateOnSubscribe(this));
  }

  @Override
  public boolean isBlocking() {
    return true;
  }

  @Override
  public int getType() {
    return 13;
  }

  /**
   * Full-screen overlay splash shown while the fallback waits for vending to update.
   */
  public static class VendingUpdateDialog extends Dialog {

    public VendingUpdateDialog(final Activity activity, final VendingUpdateOnSubscribe listener) {
      super(activity, DialogResources.AppCompatOverlayDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(LayoutIds.vending_splash);
      // Sizes the window to fill the screen in both directions.
      getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onStart() {
      super.onStart();
      RemoteLogHub.getInstance().log("VendingManager", EventConstants.LogLevel.INFO, "Displaying Vending Update Dialog.");
    }
  }
}
