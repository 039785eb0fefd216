/*
 * Collects a new PIN and hands it to ConfirmPinFragment. Once the keypad reports an entry, the
 * keyboard is hidden and this screen is replaced by a ConfirmPinFragment carrying the PIN under
 * the "pinAdded" key. It extends BaseFragment rather than ParentalControlsFragment, so it calls no
 * parental use case itself; the PIN is stored only after confirmation.
 */
package app.parental;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.parental.CustomPinEditTextView;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView;

import app.animation.LayoutIds;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.content.AppUtils;
import app.tv.mainmenu.BaseFragment;
import app.track.model.StringUtils;

public class CreatePinFragment extends BaseFragment {
  public TextView title;
  public TextView message;
  public TVCustomPinEditTextView pinField;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    keyHandlingEnabled = false;
    View v = inflater.inflate(LayoutIds.create_pin_layout, container, false);

    title = (TextView) v.findViewById(ViewIds.title);
    message = (TextView) v.findViewById(ViewIds.message);

    pinField = (TVCustomPinEditTextView) v.findViewById(ViewIds.pin);
    pinField.populateKeypad(v);
    pinField.setOnPinEnteredListener(pinEnteredListener);

    return v;
  }

  /**
   * Initialized at construction, before onCreateView registers it with pinField.
   */
  public CustomPinEditTextView.OnPinEnteredListener pinEnteredListener = new CustomPinEditTextView.OnPinEnteredListener() {
    @Override
    public void onPinEntered(final String pinEntered) {
      AppUtils.hideKeyboard(pinField);

      ConfirmPinFragment confirmPinFragment = new ConfirmPinFragment();
      Bundle bundle = new Bundle();
      // This key must match the one ConfirmPinFragment reads back for its comparison.
      bundle.putCharSequence("pinAdded", pinEntered);
      confirmPinFragment.setArguments(bundle);

      ((UiFlowNavigator) uiFragmentInterface).replaceUIFragment(confirmPinFragment);
    }
  };

  @Override
  public void onStart() {
    super.onStart();
    // Only Android TV devices get the spoken title and message, joined with a comma separator.
    if (AppManager.getDeviceType() == DeviceType.ANDROID_TV) {
      AppManager.instance.getAccessibilityHelper().announce(StringUtils.join(title.getText(), ",", message.getText()));
    }
  }
  @Override
  public String getScreenName() {
    return "Parental Controls/Create PIN";
  }
}
