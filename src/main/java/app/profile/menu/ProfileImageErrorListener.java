/*
 * Handles the alert that ProfileImagesFragment.loadImages raises when no avatars are available.
 * Retry shows the spinner and reloads avatars, and the result re-enters loadImages through that
 * fragment's avatarLoadedSubject subscription. Cancel pops the picker screen.
 */
package app.profile.menu;

import app.animation.TvControllerFragment;
import app.animation.UiFlowNavigator;
import app.error.ErrorAlert;
import app.profile.avatar.ProfileImageModel;

public class ProfileImageErrorListener implements ErrorAlert.RetryListener {
    public final ProfileImagesFragment fragment;

    public ProfileImageErrorListener(ProfileImagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRetry() {
        ((TvControllerFragment) fragment.rowNavigator).showSpinner();
        ProfileImageModel.getInstance().loadAvatarImages(fragment.getContext().getApplicationContext());
    }

    @Override
    public void onCancel() {
        ((UiFlowNavigator) fragment.navigator).doPop(true);
    }
}
