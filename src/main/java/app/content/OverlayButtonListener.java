/*
 * Alert button listener that ignores the media support it is built with and reacts to no click.
 */
package app.content;

import app.alert.BaseAlert;

public class OverlayButtonListener implements BaseAlert.ButtonClickListener {

    public OverlayButtonListener(MediaSupport mediaSupport) {

    }

    @Override
    public void onDialogButtonClicked(int actionId) {
    }
}
