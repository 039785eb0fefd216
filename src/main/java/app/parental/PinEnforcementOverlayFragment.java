/*
 * Shows a PIN gate over playback. onStart pauses the session's media controller and turns
 * auto-resume off; onDestroy restarts playback and turns auto-resume back on, so the pair brackets
 * the overlay's lifetime. An entered PIN shows a spinner and goes to validatePlaybackPin with
 * successCallback, which pops the overlay and then reports success to overlayCallback. Back or
 * Menu reports failure instead. When contentRating is set, the message names that rating.
 */
package app.parental;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import rx.functions.Action0;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.parental.CustomPinEditTextView;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView;

import app.animation.LayoutIds;
import app.animation.StringIds;
import app.animation.TvControllerFragment;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.captions.MediaSessionManager;
import app.content.dictionary.Dictionary;
import app.media.session.CustomActions;
import app.parental2.PinResultListener;
import app.track.model.StringUtils;

public class PinEnforcementOverlayFragment extends ParentalControlsFragment {
  /**
   * Also returned as the screen name.
   */
  public static final String TAG = PinEnforcementOverlayFragment.class.getSimpleName();
  public MediaControllerCompat mediaController;
  public TextView titleView;
  public TextView messageView;
  public String contentRating;
  public PinResultListener overlayCallback;
  public Action0 successCallback;

  @Override
  public boolean onKeyUp(final KeyEvent event) {
    // Failure is reported, but the event still goes to the base class, which decides whether it is
    // consumed.
    if (KeyEvent.KEYCODE_BACK == event.getKeyCode() || KeyEvent.KEYCODE_MENU == event.getKeyCode()) {
      overlayCallback.onFailure();
    }
    return super.onKeyUp(event);
  }

  @Override
  public String getScreenName() {
    return TAG;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    keyHandlingEnabled = false;
    // Built in onCreateView so that it exists before onViewCreated registers the PIN listener that
    // leads to it.
    successCallback = () -> {
      ((UiFlowNavigator) uiFragmentInterface).doPop(true);
      overlayCallback.onSuccess();
    };
    final View v = inflater.inflate(LayoutIds.pin_enforcement_overlay, container, false);
    return v;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Runs whenever the fragment is destroyed, whichever callback fired before.
    mediaController.getTransportControls().play();
    CustomActions.setAutoResume(mediaController, true);
  }

  @Override
  public void onStart() {
    super.onStart();
    // The controller is fetched here and kept, so onDestroy uses the same instance that was
    // paused.
    mediaController = MediaSessionManager.getInstance().mediaController;
    mediaController.getTransportControls().pause();
    CustomActions.setAutoResume(mediaController, false);
    AppManager.instance.getAccessibilityHelper().announce(StringUtils.join(titleView.getText(),
        ",", messageView.getText()));
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    titleView = (TextView) view.findViewById(app.animation.ViewIds.pin_enforcement_overlay_title);
    messageView = (TextView) view.findViewById(app.animation.ViewIds.pin_enforcement_overlay_msg);
    // When contentRating is null the layout's default message stays; otherwise the translation's
    // {CONTENT_RATING} placeholder receives the rating.
    if (null != contentRating) {
      messageView.setText(Dictionary.getInstance().translate(
          StringIds.parental_check_description,
          ImmutableMap.of("{CONTENT_RATING}", contentRating)));
    }

    pinEntryView = (TVCustomPinEditTextView) view.findViewById(app.animation.ViewIds.pin_enforcement_overlay_txt);
    pinEntryView.populateKeypad(view);
    pinEntryView.setOnPinEnteredListener(pinEnteredListener);

    super.setUpUseCase();
  }

  public CustomPinEditTextView.OnPinEnteredListener pinEnteredListener = new CustomPinEditTextView.OnPinEnteredListener() {
    @Override
    public void onPinEntered(final String pin) {
      ((app.animation.TvControllerFragment) controller).showSpinner();
      parentalControlsUseCase.validatePlaybackPin(pin, successCallback);
    }
  };

}
