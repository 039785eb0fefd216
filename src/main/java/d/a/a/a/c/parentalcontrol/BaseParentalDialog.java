package d.a.a.a.c.parentalcontrol;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import rx.Subscription;

import app.alert.AlertBuilder;
import app.alert.SimpleAlert.SimpleAlertBuilder;
import app.base.AppStrings;
import app.content.AppUtils;
import app.content.dictionary.Dictionary;
import app.di.AppComponent;
import app.parental2.ParentalControlManager;
import app.parental2.ParentalControlView;
import app.parental2.ParentalControlsUseCasePerformer;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.mobile.widget.PinEntryView;
import com.symerex.client.rest.MobiErrorException;
import com.quadro.tv.platform.R;

/**
 * Mobile dialog that asks for the account PIN. Subclasses inflate a layout holding the title, the
 * progress spinner and the PIN field, then call {@link #updateContent()}; each PIN typed in full
 * goes to {@link #setMessage(String)}. The dialog is the view of its own {@link #pinVerifier}.
 */
public abstract class BaseParentalDialog extends Dialog implements ParentalControlView {

    /**
     * The running PIN request, unsubscribed when the dialog stops.
     */
    public Subscription subscription;
    public final ParentalControlsUseCasePerformer pinVerifier = new ParentalControlsUseCasePerformer();
    public TextView titleView;
    public ProgressBar spinner;
    public PinEntryView pinInput;

    public BaseParentalDialog(Activity activity) {
        super(activity);
        pinVerifier.model = ParentalControlManager.create();
        pinVerifier.viewInterface = this;
    }

    /**
     * Receives the PIN once all its digits are typed.
     */
    public abstract void setMessage(String message);

    /**
     * Binds the views of the inflated layout and wires the PIN field and the listeners.
     */
    public void updateContent() {
        titleView = findViewById(R.id.parental_pin_title);
        spinner = findViewById(R.id.parental_pin_spinner);
        pinInput = findViewById(R.id.parental_pin_input);

        Dictionary dictionary = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary();
        titleView.setText(dictionary.getString(R.string.parental_check_title));
        spinner.setVisibility(View.GONE);
        pinInput.setOnPinEnteredListener(new PinEntryView.PinEntryListener() {
            @Override
            public void onPinEntered(String value) {
                setMessage(value);
            }

            @Override
            public void onPinStarted() {
                // A new attempt starts: the spinner of the previous one is no longer relevant.
                spinner.setVisibility(View.GONE);
            }
        });
        setupListeners();
    }

    public abstract void setupListeners();

    /**
     * Hides the spinner and the soft keyboard that the PIN field opened.
     */
    public void dismissOverlay() {
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
        AppUtils.hideKeyboard(pinInput);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout carries its own title, so the window title bar is dropped before any
        // setContentView of the subclass.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void onShow() {
        spinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        spinner.setVisibility(View.GONE);
    }

    @Override
    public void showError(Throwable throwable) {
        AlertBuilder alertBuilder = new SimpleAlertBuilder();
        alertBuilder.titleId = AppStrings.server_not_available_title;
        if (throwable instanceof MobiErrorException && ((MobiErrorException) throwable).getErrorMessage() != null) {
            alertBuilder.message = ((MobiErrorException) throwable).getErrorMessage();
        } else {
            alertBuilder.messageId = AppStrings.server_not_available_message;
        }
        alertBuilder.cancelable = true;
        showAlert(alertBuilder);
    }

    @Override
    public void showIncorrectPin() {
        AlertBuilder alertBuilder = new SimpleAlertBuilder();
        alertBuilder.titleId = AppStrings.pin_incorrect_title;
        alertBuilder.cancelable = true;
        showAlert(alertBuilder);
    }

    @Override
    public void showPinValidationFailed() {
        showIncorrectPin();
    }

    @Override
    public void onPinChangeSuccess() {
        dismiss();
    }

    @Override
    public void onPinSetSuccess() {
        dismiss();
    }

    @Override
    public void onToggleSuccess() {
        dismiss();
    }

    /**
     * Clears the PIN field for the next attempt and shows the alert over the owner activity.
     */
    public void showAlert(AlertBuilder alertBuilder) {
        pinInput.setText("");
        Activity activity = getOwnerActivity();
        if (activity != null) {
            alertBuilder.show(activity);
        } else {
            alertBuilder.showWithoutActivity();
        }
    }
}
