package d.a.a.a.b.epg;

import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginListener;

/**
 * Reloads the channel lineup and restarts the program loader when a user logs in, since the
 * lineup depends on the active profile's region. Logging out stops the batch loader.
 */
public class LoginListener2 implements LoginListener {
    public final EpgManager epgManager;
    public final LoginController loginController;

    public LoginListener2(EpgManager epgManager, LoginController loginController) {
        this.epgManager = epgManager;
        this.loginController = loginController;
    }

    @Override
    public void onLoggedIn() {
        epgManager.initEpgDataLoader();
    }

    @Override
    public void onLoggedOut() {
        epgManager.cancelLoader();
    }
}
