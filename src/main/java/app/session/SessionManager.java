package app.session;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.util.ServerClock;

import app.content.Preferences;
import app.di.AppComponent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Class for handling creating a session id and expiring the user's current session based on a
 * configurable time.
 */
public final class SessionManager {
  /**
   * Created on the first getInstance call.
   */
  public static SessionManager instance = null;

  public UUID sessionId;
  public Map<String, Object> attributes;
  public long sessionStartTime;
  public boolean forceExpired;

  private SessionManager() {
    attributes = new HashMap<>();
  }

  public static SessionManager getInstance() {
    if (instance == null) {
      instance = new SessionManager();
    }
    return instance;
  }

  /**
   * Returns the session id.
   */
  public String getSessionId() {
    if (sessionId != null) {
      return sessionId.toString();
    }
    // Empty string until a session has been started.
    return "";
  }

  /**
   * Creates and stores a new session id. Returns true if we created a new session, false if we kept
   * the existing one.
   */
  public boolean startNewSession() {
    // Only an expired session is replaced; attributes are cleared so values do not carry into the
    // new session.
    if (isSessionExpired()) {
      sessionId = UUID.randomUUID();
      MobiRestConnector.setSessionId(sessionId);
      // Uses the same server clock that isSessionExpired compares against.
      sessionStartTime = ServerClock.getInstance().currentTimeMillis();
      attributes.clear();
      return true;
    }
    return false;
  }

  /**
   * Returns true if the session should be expired based on the configured session length, as well
   * as whether or not a session was ever correctly created.
   */
  public boolean isSessionExpired() {
    LoginController loginController = ((AppComponent.RestClientComponent) AppManager.appComponent).getLoginController();
    // Expired with no id, or when anonymous mode is off, the user is not logged in and profiles
    // are not being switched.
    if (sessionId == null || (!FeatureFlags.getAllowAnonymousMode()
                              && (loginController.getLoginStatus() != LoginStatus.LoggedIn
                                  && !loginController.getSwitchingProfiles()))) {
      return true;
    }

    // get session length
    int sessionLengthMinutes =
        AppManager.isTv() ? Preferences.getInstance().preferences.getInt("tv_session_length_minutes", 240)
                          : Preferences.getInstance().preferences.getInt("mobile_session_length_minutes", 30);
    // Computed in int, which fits lengths up to 35791 minutes; for example, 240 gives 14,400,000
    // and 30 gives 1,800,000.
    long sessionLengthMillis = sessionLengthMinutes * 60 * 1000;
    // While forceExpired is set, elapsed time never expires the session.
    return (ServerClock.getInstance().currentTimeMillis() - sessionStartTime) >= sessionLengthMillis && !forceExpired;
  }
}
