/*
 * Runs the first screen of the PIN change flow. It inflates the update-PIN layout and wires the
 * keypad so each entered PIN goes through PinEnteredForwarder to the use case's changePin. On the
 * onPinChangeSuccess hook it replaces itself with CreatePinFragment to collect the new PIN.
 */
package app.parental;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.parental.CustomPinEditTextView;
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView;

import app.animation.LayoutIds;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.content.AppUtils;

public class ChangePinFragment extends ParentalControlsFragment {

  public TextView title;

  @Override
  public void onPinChangeSuccess() {
    ((UiFlowNavigator) uiFragmentInterface).replaceUIFragment(new CreatePinFragment());
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    navigationEnabled = false;
    keyHandlingEnabled = false;
    return inflater.inflate(LayoutIds.tv_full_view_update_pin_fragment, container, false);
  }

  @Override
  public void onStart() {
    super.onStart();
    AppManager.instance.getAccessibilityHelper().announce(title.getText().toString());
  }

  @Override
  public void onViewCreated(final View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);
    // Bound here because Android calls onViewCreated before onStart, and onStart reads title for
    // the accessibility announcement.
    title = (TextView) v.findViewById(ViewIds.change_pin_page_title);
    pinEntryView = (TVCustomPinEditTextView) v.findViewById(ViewIds.pin);
    pinEntryView.populateKeypad(v);
    pinEntryView.setOnPinEnteredListener(pinEnteredListener);
    super.setUpUseCase();
    AppUtils.hideKeyboard(pinEntryView);
  }

  @Override
  public String getScreenName() {
    return "Parental Controls/Change PIN";
  }

  /**
   * This field is created when the fragment is constructed, so it is already set when
   * onViewCreated registers it with the PIN view.
   */
  public CustomPinEditTextView.OnPinEnteredListener pinEnteredListener = new PinEnteredForwarder(this);
}
