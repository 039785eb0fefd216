package app.profile.menu;

import app.ui.deleteprofile.DeleteProfilePresenter;

/**
 * Callbacks of the delete-profile presenter for a ManageProfilesFragment. The removal handlers
 * reach the fragment through it, and the profile picked after the active profile was removed
 * comes back through onProfileSelected.
 */
public abstract class ManageProfilesDeleteListener
        implements DeleteProfilePresenter.DeleteProfileCallbacks, DefaultProfileMenuFragment.ProfileSwitchListener {

    public final ManageProfilesFragment fragment;

    public ManageProfilesDeleteListener(ManageProfilesFragment fragment) {
        this.fragment = fragment;
    }
}
