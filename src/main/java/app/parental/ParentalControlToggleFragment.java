/*
 * Asks for the PIN to switch parental controls on or off. onStart reads the active profile's
 * account flag. It shows the disable texts when controls are enabled and the enable texts when
 * they are not. An entered PIN goes with onSuccessCallback to the use case's togglePin, and that
 * callback pops this screen. The callback is built in onCreateView, before onViewCreated registers
 * the PIN listener, so it exists before any PIN can be entered.
 */
package app.parental;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import rx.functions.Action0;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.parental.CustomPinEditTextView;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView;
import com.symerex.client.rest.data.Profile;

import app.animation.LayoutIds;
import app.animation.StringIds;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.content.dictionary.Dictionary;
import app.track.model.StringUtils;

public class ParentalControlToggleFragment extends ParentalControlsFragment {

  public TextView titleView;
  public TextView messageView;
  /**
   * Set in onCreateView; popping the navigator leaves the screen that
   * ParentalControlOptionsFragment pushed.
   */
  public Action0 onSuccessCallback;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    keyHandlingEnabled = false;
    onSuccessCallback = () -> ((UiFlowNavigator) uiFragmentInterface).doPop(true);
    return inflater.inflate(LayoutIds.parental_control_toggle_fragment, container, false);
  }

  @Override
  public void onStart() {
    super.onStart();
    final ProfileManager profileManager = ProfileManager.getInstance();
    final Profile p = profileManager.getActiveProfile();
    final Dictionary dictionary = Dictionary.getInstance();
    // Without an active profile neither text is set, so the layout's own text is shown and
    // announced.
    if (p != null) {
      if (p.account.parental_control_enabled) {
        titleView.setText(
            dictionary.translate(StringIds.disable_parental_controls_title));
        messageView.setText(
            dictionary.translate(StringIds.disable_parental_controls_description));
      } else {
        titleView.setText(
            dictionary.translate(StringIds.enable_parental_controls_title));
        messageView.setText(
            dictionary.translate(StringIds.enable_parental_controls_description));
      }
    }
    // Announced on Android TV after the texts are chosen, so the spoken text matches the current
    // state.
    if (AppManager.getDeviceType() == DeviceType.ANDROID_TV) {
      AppManager.instance.getAccessibilityHelper().announce(
          StringUtils.join(
              titleView.getText(), ",", messageView.getText()));
    }
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    titleView = (TextView) view.findViewById(ViewIds.txt_parental_control_title);
    messageView = (TextView) view.findViewById(ViewIds.txt_parental_control_msg);

    pinEntryView = (TVCustomPinEditTextView) view.findViewById(ViewIds.parental_control_pin_txt);
    pinEntryView.populateKeypad(view);
    pinEntryView.setOnPinEnteredListener(pinEnteredListener);
    super.setUpUseCase();
  }

  public CustomPinEditTextView.OnPinEnteredListener pinEnteredListener = new CustomPinEditTextView.OnPinEnteredListener() {
    @Override
    public void onPinEntered(final String pin) {
      // This screen passes the PIN as entered and leaves only when togglePin invokes
      // onSuccessCallback.
      parentalControlsUseCase.togglePin(pin, onSuccessCallback);
    }
  };

  @Override
  public String getScreenName() {
    return "Toggle Parental Controls";
  }
}
