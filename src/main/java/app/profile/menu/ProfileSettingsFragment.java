/*
 * Hosts the Manage Profiles screen: a translated title, a profile limit banner and a
 * ManageProfilesFragment child added once under a fixed tag. The child gets this fragment's
 * navigator and controller and this fragment as parentListener. It shows or hides
 * profileLimitLayout each time it loads, so that field is assigned in onViewCreated before the
 * child is committed. The back key hides the controller's spinner before normal key handling.
 */
package app.profile.menu;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.animation.LayoutIds;
import app.animation.StringIds;
import app.animation.TvControllerFragment;
import app.animation.ViewIds;
import app.tv.mainmenu.BaseFragment;

import app.content.dictionary.Dictionary;

import androidx.fragment.app.FragmentTransaction;

/**
 * Container for adding and removing profiles
 */
public class ProfileSettingsFragment extends BaseFragment
        implements ManageProfilesFragment.ManageProfilesListener {

    /**
     * Looked up in onViewCreated; ManageProfilesFragment shows it when no profile slots remain and
     * hides it otherwise.
     */
    public LinearLayout profileLimitLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isInitialized = true;
        keyHandlingEnabled = false;

        return inflater.inflate(LayoutIds.tv_full_view_manage_profiles_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Dictionary d = Dictionary.getInstance();
        TextView titleView = (TextView) view.findViewById(ViewIds.profile_page_title);
        String manageProfileString = d.translate(StringIds.manage_profiles_text);
        titleView.setText(manageProfileString);

        // Assigned before the child is committed, because the child's loadProfiles reaches this
        // field through parentListener.
        profileLimitLayout = (LinearLayout) view.findViewById(ViewIds.profile_limit_layout);

        androidx.fragment.app.FragmentManager manager = getChildFragmentManager();
        // The tag check keeps a second list from being added when the child fragment manager
        // already holds one.
        if (manager.findFragmentByTag("manageProfilesFragment") == null) {
            ManageProfilesFragment manageProfilesFragment = new ManageProfilesFragment();
            manageProfilesFragment.router = uiFragmentInterface;
            manageProfilesFragment.rowHost = controller;
            manageProfilesFragment.parentListener = this;
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(
                    ViewIds.manage_profiles_fragment_container,
                    manageProfilesFragment,
                    "manageProfilesFragment");
            transaction.commit();
        }
    }

    @Override
    public String getScreenName() {
        return "Settings/Manage Profiles";
    }

    @Override
    public boolean onKeyUp(KeyEvent keyEvent) {
        // Back hides the controller's spinner and still passes the key on to BaseFragment.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ((TvControllerFragment) controller).hideSpinner();
        }
        return super.onKeyUp(keyEvent);
    }
}
