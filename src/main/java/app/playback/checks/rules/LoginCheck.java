/*
 * Checks the login controller's current status. As the fallback, it attempts a login and emits
 * whether the attempt ended LoggedIn. The check is blocking on every device except TV, so on TV
 * strict mode gives a logged-out user no login retry and fails with type 1.
 */
package app.playback.checks.rules;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginStatus;

import app.analytics.RemoteLogHub;

import kotlin.Unit;

import rx.Emitter;
import rx.Observable;

public class LoginCheck implements CheckRule {
  public final LoginController loginController;

  public LoginCheck(LoginController loginController) {
    this.loginController = loginController;
  }

  @Override
  public Observable<Boolean> evaluateFallback() {
    // The one value comes from the tryToLogin callback, which returns Unit as a Kotlin function
    // type requires.
    return Observable.create(emitter -> {
      loginController.tryToLogin(status -> {
        boolean result = true;
        // Any status other than LoggedIn counts as failure.
        if(status != LoginStatus.LoggedIn) {
          result = false;
        }
        emitter.onNext(result);
        return Unit.INSTANCE;
      });
    }, Emitter.BackpressureMode.NONE);
  }

  @Override
  public boolean isBlocking() {
    // On non-TV devices this makes a failed check eligible for the login fallback in strict mode.
    return !AppManager.isTv();
  }

  @Override
  public Observable<Boolean> evaluate() {

    ((RemoteLogHub.PlaybackLogger) RemoteLogHub.playbackLogger()).log("Auth Check");
    // The status is read once, at evaluation time.
    boolean isLoggedIn = loginController.getLoginStatus() == LoginStatus.LoggedIn;
    return Observable.just(isLoggedIn);
  }

  @Override
  public int getType() {
    return 1;
  }
}
