/*
 * Runs after a profile is removed successfully and ends the blocking state that deleteProfile
 * began. It clears the manage-profiles screen's selection and reloads its list. When the only
 * loaded profile left is an admin profile, it pops that screen. Otherwise, when the removed
 * profile was the active one (removeMode 1), it stops media playback, announces the profile picker
 * to accessibility, and pushes a profile selection screen whose choice goes back to the delete
 * listener.
 */
package app.ui.deleteprofile;

import rx.functions.Action0;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.data.Profile;

import app.animation.StringIds;
import app.animation.TvControllerFragment;
import app.animation.UiFlowNavigator;
import app.captions.MediaSessionManager;
import app.profile.menu.LoginProfileSelectionFragment;
import app.profile.menu.ManageProfilesDeleteListener;
import app.profile.menu.ManageProfilesFragment;

import java.util.List;

public class DeleteProfileAction implements Action0 {

    public final DeleteProfileState state;
    /**
     * 1 when the removed profile was the active one, 2 otherwise, as set by
     * DeleteProfilePresenter.
     */
    public final int removeMode;

    public DeleteProfileAction(DeleteProfileState state, int removeMode) {
        this.state = state;
        this.removeMode = removeMode;
    }

    @Override
    public void call() {
        DeleteProfileState.StateCallbacks cb = state.callbacks;
        int removeMode = this.removeMode;
        // The casts require state's callbacks to be a DeleteProfilePresenter whose own callbacks
        // are a ManageProfilesDeleteListener; anything else throws ClassCastException.
        DeleteProfilePresenter presenter = (DeleteProfilePresenter) cb;
        ((TvControllerFragment) presenter.view).endBlockingPlayback();
        ManageProfilesFragment fragment = ((ManageProfilesDeleteListener) presenter.callbacks).fragment;
        fragment.selectedProfile = null;
        fragment.loadProfiles();

        List<Profile> loadedProfiles = ProfileManager.getInstance().getLoadedProfiles();
        // Only the admin profile is left
        if (loadedProfiles.size() == 1 && Boolean.parseBoolean(loadedProfiles.get(0).is_admin_profile)) {
            ManageProfilesFragment adminFragment = ((ManageProfilesDeleteListener) presenter.callbacks).fragment;
            adminFragment.selectedProfile = null;
            ((UiFlowNavigator) adminFragment.router).popUI();
        } else if (removeMode == 1) {
            // The active profile was removed, so another one has to be picked
            ManageProfilesDeleteListener listener = (ManageProfilesDeleteListener) presenter.callbacks;
            listener.fragment.selectedProfile = null;
            // Playback is stopped because the profile that was watching no longer exists.
            MediaSessionManager.getInstance().mediaController.getTransportControls().stop();
            AppManager.coreManager.getAccessibilityHelper().announce(
                    AppManager.getAppContext().getString(StringIds.accessibility_who_is_watching_with_hint));
            LoginProfileSelectionFragment selectionFragment = new LoginProfileSelectionFragment();
            // The picked profile is forwarded to the listener's onProfileSelected.
            selectionFragment.switchListener = selected -> listener.onProfileSelected(selected);
            ((UiFlowNavigator) listener.fragment.router).pushUIFragment(selectionFragment, true);
        }
    }
}
