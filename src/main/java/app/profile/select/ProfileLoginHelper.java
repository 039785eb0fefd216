/*
 * Reacts to login state once something registers loginListener. After login it marks the profile
 * as selected when exactly one is registered, and it opens profile selection through a deep link
 * if ProfileManager still reports that selection is needed. After logout it clears the selected
 * flag.
 */
package app.profile.select;

import android.app.Activity;

import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginListener;
import com.symerex.client.connect.core.login.ProfileManager;

import app.deeplink2.ActivityLauncher;
import app.deeplink2.DeepLinkUrls;

public class ProfileLoginHelper {

    /**
     * The anonymous listener reads activity and profileManager only when a callback fires, so it
     * works even though this field is initialised before the constructor assigns them.
     */
    public final LoginListener loginListener = new LoginListener() {
        @Override
        public void onLoggedIn() {
            if (profileManager.getNumberOfRegisteredProfiles() == 1) {
                profileManager.setProfileSelected(true);
            }

            if (profileManager.isProfileSelectionNeeded()) {
                ActivityLauncher.startUri(activity, DeepLinkUrls.profileSelectionUrl());
            }
        }

        @Override
        public void onLoggedOut() {
            profileManager.setProfileSelected(false);
        }
    };

    public Activity activity;
    public ProfileManager profileManager;
    public LoginController loginController;

    public ProfileLoginHelper(Activity activity, ProfileManager profileManager, LoginController loginController) {
        this.activity = activity;
        this.profileManager = profileManager;
        this.loginController = loginController;

    }

}
