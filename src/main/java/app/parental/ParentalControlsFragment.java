package app.parental;

import android.app.Activity;
import android.view.KeyEvent;

import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView;
import com.symerex.client.rest.MobiErrorException;

import app.alert.AlertBuilder;
import app.alert.SimpleAlert.SimpleAlertBuilder;
import app.animation.TvControllerFragment;
import app.base.AppStrings;
import app.parental2.ParentalControlManager;
import app.parental2.ParentalControlView;
import app.parental2.ParentalControlsUseCasePerformer;
import app.tv.mainmenu.BaseFragment;

/**
 * Base of the TV parental-control screens that take a PIN on the keypad of {@link #pinEntryView}.
 * {@link #setUpUseCase()} creates {@link #parentalControlsUseCase} with this screen as its view;
 * subclasses override the success callbacks they need.
 */
public abstract class ParentalControlsFragment extends BaseFragment implements ParentalControlView {

  public TVCustomPinEditTextView pinEntryView;
  public ParentalControlsUseCasePerformer parentalControlsUseCase;
  /**
   * While false the D-pad keys stay on the keypad: their key-ups are consumed here and do not reach
   * the channel and menu handling of the base fragment.
   */
  public boolean navigationEnabled = true;

  public void setUpUseCase() {
    parentalControlsUseCase = new ParentalControlsUseCasePerformer();
    parentalControlsUseCase.model = ParentalControlManager.create();
    parentalControlsUseCase.viewInterface = this;
  }

  @Override
  public boolean onKeyUp(final KeyEvent event) {
    if (!navigationEnabled) {
      switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
          return true;
        default:
          break;
      }
    }
    return super.onKeyUp(event);
  }

  /**
   * Also ends the player's spinner that a PIN check over playback shows.
   */
  @Override
  public void onHide() {
    super.onHide();
    if (controller instanceof TvControllerFragment) {
      ((TvControllerFragment) controller).hideSpinner();
    }
  }

  @Override
  public void onPinChangeSuccess() {
    // A screen that validates the current PIN replaces itself here.
  }

  @Override
  public void onPinSetSuccess() {
    // A screen that stores a PIN reports it here.
  }

  @Override
  public void onToggleSuccess() {
    // The toggle screen leaves through the callback it passes with the PIN.
  }

  @Override
  public void showError(final Throwable throwable) {
    final AlertBuilder alertBuilder = new SimpleAlertBuilder();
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
    final AlertBuilder alertBuilder = new SimpleAlertBuilder();
    alertBuilder.titleId = AppStrings.pin_incorrect_title;
    alertBuilder.cancelable = true;
    showAlert(alertBuilder);
  }

  @Override
  public void showPinValidationFailed() {
    showIncorrectPin();
  }

  /**
   * Clears the keypad entry for the next attempt and shows the alert.
   */
  public void showAlert(final AlertBuilder alertBuilder) {
    if (pinEntryView != null) {
      pinEntryView.setText("");
    }
    final Activity activity = getActivity();
    if (activity != null) {
      alertBuilder.show(activity);
    } else {
      alertBuilder.showWithoutActivity();
    }
  }
}
