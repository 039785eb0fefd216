/*
 * Handles the single result of the add-profile request that ProfileDetailsFragment.saveProfile
 * sends and observes on the main thread. On failure it resets both buttons, ends blocking
 * playback, logs the error with the current network state and shows a save error whose retry runs
 * saveProfile again. On success it ends blocking playback and pops the details screen.
 */
package app.profile.menu;

import rx.SingleSubscriber;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.rest.data.Profile;
import com.symerex.client.util.NetworkUtil;

import app.animation.TvControllerFragment;
import app.animation.UiFlowNavigator;
import app.analytics.RemoteLogHub;

public class AddProfileSubscriber extends SingleSubscriber<Profile> {
    /**
     * Kept so both callbacks can reach the fragment's buttons, controller and navigator.
     */
    public final ProfileDetailsFragment fragment;

    public AddProfileSubscriber(ProfileDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(Throwable throwable) {
        // Both buttons are deselected before the error alert appears, so neither stays highlighted
        // behind it.
        fragment.saveButton.setSelected(false);
        fragment.cancelButton.setSelected(false);
        ((TvControllerFragment) fragment.controller).endBlockingPlayback();
        RemoteLogHub.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG,
                "ProfileDetailsFullViewFragment add profile error: {}, network connected: {}",
                new Object[]{throwable, NetworkUtil.isConnected(fragment.getContext())});
        // The alert text nests this prefix, giving for example "error saving profile: adding
        // profile: " followed by the exception text.
        fragment.showSaveError("adding profile: " + throwable.toString(), throwable);
        unsubscribe();
    }

    @Override
    public void onSuccess(Profile profile) {
        ((TvControllerFragment) fragment.controller).endBlockingPlayback();
        ((UiFlowNavigator) fragment.uiFragmentInterface).doPop(true);
        unsubscribe();
    }
}
