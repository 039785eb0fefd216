package app.playback.checks;

import android.app.Activity;

import rx.Completable;
import rx.functions.Action1;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.media.authorization.PlaybackException;

import app.analytics.RemoteLogHub;
import app.di.AppComponent;
import app.di.PlayerFactoryHolder;
import app.parental2.ContentPinGate;
import app.playback.checks.rules.AccountStatusCheck;
import app.playback.checks.rules.CheckRule;
import app.playback.checks.rules.DrmPlaybackCheck;
import app.playback.checks.rules.DrmRightsCheck;
import app.playback.checks.rules.HomeCheck;
import app.playback.checks.rules.LoginCheck;
import app.playback.checks.rules.PurchasePlaybackCheck;
import app.playback.checks.rules.VendingUpdateCheck;
import app.playback.resolution.PlaybackTimingState;

/**
 * Sequence of checks to be performed in order to start the playback.
 */
public class PlaybackChecker {
  /**
   * Read only when each check's result arrives, so the value from the most recent checkPlayback or
   * checkLogin call applies to every check still pending.
   */
  public boolean strict;

  /**
   * Static, so one prompt is shared by every instance; it is handed unchanged to ContentPinGate.
   */
  public static ConsentPrompt consentPrompt;

  /**
   * @param activity    containing activity for UI prompts
   * @param timingState playback state holding the content and whether the pin gate is needed
   * @param mustVerify  whether blocking checks get a fallback attempt after failing
   * @return a Completable that completes if all checks pass
   */
  public Completable checkPlayback(final Activity activity, final PlaybackTimingState timingState, final boolean mustVerify) {
    // True lets blocking checks make one fallback attempt after a failed evaluate.
    strict = mustVerify;
    final ContentData contentData = timingState.contentData;
    // The pin gate takes part only when timingState.showControls is set; otherwise Completable.complete()
    // stands in its place.
    return Completable.concat(
        runCheck(new LoginCheck(((AppComponent.RestClientComponent) AppManager.component).getLoginController())),
        runCheck(new DrmPlaybackCheck(
            contentData,
            ((AppComponent.RestClientComponent) AppManager.component).getVendingManager())),
        runCheck(new HomeCheck(contentData)),
        runCheck(new VendingUpdateCheck(activity)),
        runCheck(new DrmRightsCheck(contentData)),
        runCheck(new PurchasePlaybackCheck(contentData, activity)),
        runCheck(PlayerFactoryHolder.factory.createContentPresenter(contentData)),
        runCheck(new AccountStatusCheck(((AppComponent.RestClientComponent) AppManager.component).getProfileManager()))
        ,
        timingState.showControls ? runCheck(new ContentPinGate(consentPrompt, activity, contentData)) : Completable.complete()
    );
  }

  /**
   * Despite the parameter name, passing true enables the fallback, which for LoginCheck is a login
   * attempt when not on TV.
   */
  public Completable checkLogin(final LoginController loginController, final boolean skipFallback) {
    strict = skipFallback;
    return runCheck(new LoginCheck(loginController));
  }

  /**
   * Runs one check. In strict mode a failed blocking check gets one fallback attempt before failing.
   *
   * @param check gate to be run through
   */
  public Completable runCheck(final CheckRule check) {
    return check.evaluate().toSingle().flatMapCompletable(result -> {
      if (result) {
        return Completable.complete();
      } else {
        // A fallback that emits false still fails with this check's type, the same as a check that
        // never got a fallback.
        if (strict && check.isBlocking()) {
          return check.evaluateFallback().toSingle().flatMapCompletable(fallbackResult -> fallbackResult ?
          Completable.complete() :
          Completable.error(new PlaybackException(check.getType()))
          );
        } else {
          // Non-blocking checks, or any check when strict is false, fail at once with
          // PlaybackException(getType()).
          return Completable.error(new PlaybackException(check.getType()));
        }
      }
    }).doOnCompleted(() -> RemoteLogHub.getInstance().log("f", EventConstants.LogLevel.DEBUG, check.getClass().getSimpleName() + " completed successfully.")).doOnError((Action1<Throwable>) throwable -> {
      // The log message carries the failing check's simple class name, so entries can be traced
      // back to the rule.
      String str = check.getClass().getSimpleName() + " Error occurred. Message: " + throwable.getMessage();
      RemoteLogHub.getInstance().log("f", EventConstants.LogLevel.ERROR, str);
    });
  }
}
