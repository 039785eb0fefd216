/*
 * Retry action for the save-error alert. It calls saveProfile again, repeating validation and
 * sending a new request.
 */
package app.profile.menu;

import rx.functions.Action0;

public class SaveProfileAction implements Action0 {
    public final ProfileDetailsFragment fragment;

    public SaveProfileAction(ProfileDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call() {
        fragment.saveProfile();
    }
}
