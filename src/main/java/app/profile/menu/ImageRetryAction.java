/*
 * Serves as the retry for the avatar-fetch error alert. It shows the spinner and reloads avatars,
 * and the result returns to ProfileDetailsFragment through the avatarLoadedSubject subscription
 * made in its onStart.
 */
package app.profile.menu;

import rx.functions.Action0;

import app.animation.TvControllerFragment;
import app.profile.avatar.ProfileImageModel;

public class ImageRetryAction implements Action0 {
    public final ProfileDetailsFragment fragment;

    public ImageRetryAction(ProfileDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call() {
        ((TvControllerFragment) fragment.controller).showSpinner();
        ProfileImageModel.getInstance().loadAvatarImages(fragment.getContext().getApplicationContext());
    }
}
