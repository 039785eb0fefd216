package d.a.a.a.c.playback;

import c0.z_2;

import app.parental2.PinResultListener;

/**
 * Turns the PIN dialog outcome into a boolean for the subscriber: true on success, false on
 * failure.
 */
public class DialogResultListener implements PinResultListener {
    public final z_2 resultSubscriber;

    @Override
    public void onFailure() {
        this.resultSubscriber.a(false);
    }

    @Override
    public void onSuccess() {
        this.resultSubscriber.a(true);
    }

    public DialogResultListener(ProfileSelectionDialogSource profileSelectionDialogSource, z_2 subscriber) {
        this.resultSubscriber = subscriber;
    }
}
