/*
 * Handles the second step of setting a PIN: the user re-enters the PIN that CreatePinFragment
 * passed in the "pinAdded" argument. A match sends it to the use case's updatePin. The
 * onPinSetSuccess hook then shows a success alert whose button pops this screen. A mismatch shows
 * an alert whose dismissal returns to CreatePinFragment, so both entries start over. Back on the
 * remote also returns to CreatePinFragment.
 */
package app.parental;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.parental.CustomPinEditTextView;
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView;

import app.alert.AlertBuilder;
import app.alert.BaseAlert;
import app.alert.SimpleAlert.SimpleAlertBuilder;
import app.animation.LayoutIds;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.content.AppUtils;
import app.animation.StringIds;

public class ConfirmPinFragment extends ParentalControlsFragment {
  public TextView title;

  @Override
  public void onPinSetSuccess() {

    // The pop happens only from the alert's button, so this screen stays under the alert until the
    // user acknowledges it.
    BaseAlert.ButtonClickListener listener = new BaseAlert.ButtonClickListener() {
      // pops back after the user closed the pin update success alert
      @Override
      public void onDialogButtonClicked(final int idx) {
        ((UiFlowNavigator) uiFragmentInterface).doPop(true);
      }
    };

    // shows an alert on a success update of the pin
    final AlertBuilder alertBuilder = new SimpleAlertBuilder();
    alertBuilder.titleId = StringIds.pin_updated_title;
    alertBuilder.messageId = StringIds.pin_updated_alert_message;
    alertBuilder.cancelable = true;
    alertBuilder.buttonListener = listener;
    alertBuilder.show(getActivity());
  }

  @Override
  public boolean onKeyUp(final KeyEvent event) {
    // Back is consumed by returning true and restarts the flow at CreatePinFragment; every other
    // key returns false and is left for other handlers.
    switch (event.getKeyCode()) {
      // when the user hits the back button on the remote
      case KeyEvent.KEYCODE_BACK:
        ((UiFlowNavigator) uiFragmentInterface).replaceUIFragment(new CreatePinFragment());
        return true;
      default:
        return false;
    }
  }

  @Override
  public String getScreenName() {
    return "Parental Controls/Confirm PIN";
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    keyHandlingEnabled = false;
    View v = inflater.inflate(LayoutIds.pin_confirmation_layout,
        container, false);

    // Unlike the sibling screens, this one binds its views in onCreateView, so title is ready for
    // onStart and pinEntryView is set before setUpUseCase runs in onViewCreated.
    title = (TextView) v.findViewById(ViewIds.pin_confirmation_page_title);

    pinEntryView = (TVCustomPinEditTextView) v.findViewById(ViewIds.pin);
    pinEntryView.populateKeypad(v);
    pinEntryView.setOnPinEnteredListener(pinEnteredListener);

    return v;
  }

  @Override
  public void onStart() {
    super.onStart();
    AppManager.instance.getAccessibilityHelper().announce(title.getText().toString());
  }

  @Override
  public void onViewCreated(final View v, final Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);
    super.setUpUseCase();
  }

  public CustomPinEditTextView.OnPinEnteredListener pinEnteredListener = new CustomPinEditTextView.OnPinEnteredListener() {
    @Override
    public void onPinEntered(final String pin) {
      AppUtils.hideKeyboard(pinEntryView);

      // hide the keyboard.
      AppUtils.hideKeyboard(pinEntryView);

      // Compares against the PIN typed on the previous screen. For example, a stored "1234" with
      // entry "1234" calls updatePin("1234"), while "1243" takes the mismatch branch. The argument
      // must be present, because getCharSequence returns null when it is absent and toString()
      // then throws.
      if (getArguments().getCharSequence("pinAdded")
          .toString().equals(pin.toString())) {
        parentalControlsUseCase.updatePin(pin.toString());
      } else {
        // Returning to CreatePinFragment on dismiss makes the user pick and confirm the PIN again
        // from scratch.
        DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(final DialogInterface dialog) {
            ((UiFlowNavigator) uiFragmentInterface).replaceUIFragment(new CreatePinFragment());
          }
        };
        final AlertBuilder alertBuilder = new SimpleAlertBuilder();
        alertBuilder.titleId = StringIds.pin_mismatch_title;
        alertBuilder.messageId = StringIds.pin_mismatch_alert_message;
        alertBuilder.cancelable = true;
        alertBuilder.dismissListener = listener;
        alertBuilder.show(getActivity());
      }
    }
  };
}
