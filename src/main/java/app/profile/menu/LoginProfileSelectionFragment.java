/*
 * Full-screen host for choosing a profile on the first login. onViewCreated embeds a
 * DefaultProfileMenuFragment once, under a fixed tag, passing it this fragment's navigator,
 * controller and switch listener and turning selectActive on. isBackEnabled returns false and
 * onKeyUp stops back and menu keys from reaching BaseFragment, so the screen can't be left that
 * way. A profile change pops this screen; a logout resets the whole UI on the main thread.
 */
package app.profile.menu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.rest.data.Profile;

import app.animation.LayoutIds;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.tv.mainmenu.BaseFragment;

import androidx.fragment.app.FragmentTransaction;

/**
 * Shows the profile selection menu to the user on the initial login of the app
 */
public class LoginProfileSelectionFragment extends BaseFragment {

    /**
     * Handed to the embedded menu when it is created, so it is read only at that moment; the
     * caller sets it before the view is created.
     */
    public DefaultProfileMenuFragment.ProfileSwitchListener switchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        isInitialized = false;
        keyHandlingEnabled = false;

        return inflater.inflate(LayoutIds.tv_full_view_default_profile_placeholder_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        androidx.fragment.app.FragmentManager fragmentManager = getChildFragmentManager();
        // The tag check keeps a second menu from being added when the child fragment manager
        // already holds one.
        if (fragmentManager.findFragmentByTag("DefaultProfileMenuFragment") == null) {
            DefaultProfileMenuFragment profileMenuFragment = new DefaultProfileMenuFragment();
            profileMenuFragment.switchListener = switchListener;
            profileMenuFragment.router = uiFragmentInterface;
            profileMenuFragment.rowHost = controller;
            // Makes the menu record the active profile's position and pass the highlight flag to
            // its cards.
            profileMenuFragment.selectActive = true;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(ViewIds.default_profile_menu_fragment_container,
                    profileMenuFragment,
                    "DefaultProfileMenuFragment");
            transaction.commit();
        }
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public String getScreenName() {
        return "Login Profile Selection";
    }

    @Override
    public void onLoginStateChanged(Boolean loggedIn) {
        // A login change to true does nothing here.
        if (!loggedIn) {
            if (uiFragmentInterface != null) {
                // Posting to the main looper runs resetUI on the main thread whichever thread
                // delivered the callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // Reset the app after a logout.
                        ((UiFlowNavigator) uiFragmentInterface).resetUI();
                    }
                });
            }
        }
    }

    @Override
    public void onProfileChanged(Profile profile) {
        ((UiFlowNavigator) uiFragmentInterface).popUI();
    }

    @Override
    public boolean onKeyUp(KeyEvent keyEvent) {
        // Back and menu return false before BaseFragment's key handling can see them; every other
        // key goes to the base class.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return false;
        }
        return super.onKeyUp(keyEvent);
    }
}
