/*
 * Runs a two-step PIN entry on top of ParentalCheckDialog. The first submitted PIN is held in
 * newPin and the dialog moves to the confirm step. A second PIN equal to it is passed to the
 * presenter's updatePin, and the resulting subscription is stored. A different PIN shows a
 * mismatch alert and restarts from the first step. showStep is the only place that changes step:
 * it clears the held PIN when going back and resets the input and the title.
 */
package app.ui.parentalcontrol;

import android.app.Activity;
import android.os.Bundle;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;
import com.quadro.tv.platform.R;

import app.alert.AlertBuilder;
import app.alert.SimpleAlert.SimpleAlertBuilder;
import app.analytics.RemoteLogHub;
import app.content.dictionary.Dictionary;
import app.di.AppComponent;
import app.playback.options.DialogHelper;
import d.a.a.a.c.parentalcontrol.ParentalCheckDialog;

/**
 * Mobile dialog that sets up parental control on an account without an enabled PIN: the new PIN
 * is typed twice, then stored and parental control is turned on (see
 * ParentalControlsUseCasePerformer.updatePin). A mismatch shows an alert and asks again.
 */
public class ParentalControlDialog extends ParentalCheckDialog {
    private static final int STEP_NEW = 0;
    private static final int STEP_CONFIRM = 1;

    /**
     * onCreate still calls showStep(STEP_NEW) so the input and title are set for this step.
     */
    private int step = STEP_NEW;
    private String newPin;

    public ParentalControlDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void submitPin(String pin) {
        // Any step other than STEP_NEW is treated as the confirm step.
        if (step == STEP_NEW) {
            newPin = pin;
            showStep(STEP_CONFIRM);
        } else if (pin.equals(newPin)) {
            setPinSubscription(getPresenter().updatePin(pin));
        } else {
            AlertBuilder alertBuilder = new SimpleAlertBuilder();
            alertBuilder.titleId = R.string.pin_mismatch_title;
            alertBuilder.messageId = R.string.pin_mismatch_alert_message;
            alertBuilder.cancelable = true;
            showAlert(alertBuilder);
            // Going back to STEP_NEW also drops the held PIN, so both entries must be typed again.
            showStep(STEP_NEW);
        }
    }

    /**
     * Dismisses the dialog currently held by {@link DialogHelper}, which shows this one.
     */
    @Override
    public void dismissDialog() {
        DialogHelper.instance.dismissDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_reset_dialog);
        bindViews();
        RemoteLogHub.getInstance().eventBus.viewedScreens.onNext(new ViewedScreenEvent("Set PIN"));
        showStep(STEP_NEW);
    }

    private void showStep(int newStep) {
        step = newStep;
        if (newStep == STEP_NEW) {
            newPin = null;
        }
        getPinInput().setText("");
        // The title is translated on every step change, so it always matches the current step.
        Dictionary dictionary = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary();
        titleView().setText(dictionary.translate(newStep == STEP_NEW ? R.string.pin_reset_new_title : R.string.pin_reset_confirm_title));
        // The translated heading word is appended after a space, so screen readers announce the
        // title as a heading.
        titleView().setContentDescription(titleView().getText() + " " + dictionary.translate(R.string.accessibility_heading));
    }
}
