package app.content;

import android.app.Activity;
import android.content.DialogInterface;

import app.alert.BaseAlert;

/**
 * Button listener of the unsupported media class alert: its action button sends the user to the
 * store page of this app, where a version that plays the media class can be installed.
 */
public class UnsupportedClassListener implements BaseAlert.ButtonClickListener {

    private final Activity activity;

    /** The media support table is not needed: the store page is the same for every class. */
    public UnsupportedClassListener(MediaSupport mediaSupport, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDialogButtonClicked(int whichButton) {
        // Only the action (positive) button opens the store; cancel just closes the alert.
        if (whichButton == DialogInterface.BUTTON_POSITIVE && activity != null) {
            AppUtils.openPlayStore(activity.getPackageName(), activity);
        }
    }
}
