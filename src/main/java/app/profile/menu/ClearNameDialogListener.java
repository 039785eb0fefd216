/*
 * Runs when any button on the invalid-name alert built in saveProfile is pressed, whatever its id:
 * it empties the name field and focuses it so the user can type again.
 */
package app.profile.menu;

import app.alert.BaseAlert;

public class ClearNameDialogListener implements BaseAlert.ButtonClickListener {
    public final ProfileDetailsFragment fragment;

    public ClearNameDialogListener(ProfileDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDialogButtonClicked(int buttonId) {
        fragment.nameInput.getText().clear();
        fragment.nameInput.requestFocus();
    }
}
