/*
 * Shows a menu of parental-control options: a mature-content toggle entry, change PIN and forgot
 * PIN. All three items share itemClickListener, which records the clicked item's id. It then
 * pushes ParentalControlToggleFragment or ChangePinFragment, or shows the forgot-PIN alert. When
 * the screen resumes after returning from a pushed screen, the recorded id picks which item
 * regains input and accessibility focus. onStart fills the on/off status text from the active
 * profile's account and folds it into the mature-content item's content description.
 */
package app.parental;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.ui.AnimatedTextView;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.rest.data.Profile;

import app.animation.LayoutIds;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.animation.StringIds;
import app.content.dictionary.Dictionary;
import app.tv.mainmenu.BaseFragment;
import app.track.model.StringUtils;
import app.content.util.ContentUtils;

public class ParentalControlOptionsFragment extends BaseFragment {

  // id of the option that gets the focus on resume
  public int focusedItemId = ViewIds.restricted_mature_content_txt;
  public TextView titleView;
  public AnimatedTextView matureContentItem;
  public AnimatedTextView changePinItem;
  public AnimatedTextView forgotPinItem;

  public TextView restrictedStatusView;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    keyHandlingEnabled = false;
    return inflater.inflate(LayoutIds.parental_control_options_fragment, container, false);
  }

  @Override
  public String getScreenName() {
    return "Parental Controls Options";
  }

  @Override
  public void onResume() {
    super.onResume();
    // The view is looked up by id rather than kept as a reference; if no view carries that id,
    // nothing is focused.
    final View focusedView = getView().findViewById(focusedItemId);
    if (focusedView != null) {
      focusedView.requestFocus();
      ContentUtils.requestAccessibilityFocus(focusedView);
    }

  }

  @Override
  public void onStart() {
    super.onStart();
    if (AppManager.getDeviceType() == DeviceType.ANDROID_TV) {
      AppManager.instance.getAccessibilityHelper().announce(titleView.getText().toString());
    }
    final ProfileManager profileManager = ProfileManager.getInstance();
    final Profile p = profileManager.getActiveProfile();

    // With no active profile, the status keeps its layout text and the content description is left
    // unchanged.
    if (p != null) {
      Dictionary dictionary = Dictionary.getInstance();
      if (p.account.parental_control_enabled) {
        restrictedStatusView.setText(dictionary.translate(StringIds.parental_status_on_title));
      } else {
        restrictedStatusView.setText(dictionary.translate(StringIds.parental_status_off_title));
      }
      // Screen readers then hear the item label and its current on/off status as one description.
      matureContentItem.setContentDescription(StringUtils.join(matureContentItem.getText(),
          ",", restrictedStatusView.getText()));
    }
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Views are bound here, after onCreateView and before onStart, which reads titleView,
    // restrictedStatusView and matureContentItem.
    matureContentItem =
        (AnimatedTextView) view.findViewById(ViewIds.restricted_mature_content_txt);
    changePinItem = (AnimatedTextView) view.findViewById(ViewIds.change_pin_txt);
    forgotPinItem = (AnimatedTextView) view.findViewById(ViewIds.forgot_pin_txt);

    restrictedStatusView = (TextView) view.findViewById(ViewIds.restricted_mature_content_status);
    titleView = (TextView) view.findViewById(ViewIds.parent_controls_title_txt);

    matureContentItem.setOnClickListener(itemClickListener);
    changePinItem.setOnClickListener(itemClickListener);
    forgotPinItem.setOnClickListener(itemClickListener);
  }

  /**
   * This listener receives clicks in the options and forwards them to the appropriate views.
   */
  public View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(final View v) {

      // Signals that accessibility focus has left the clicked item before navigating away from it.
      v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
      // Saved before navigating so that onResume can restore focus to this same item on return.
      focusedItemId = v.getId();

      // Items are matched by reference, so a view that is none of the three gets only the focus
      // bookkeeping above.
      if (v == matureContentItem) {
        ((UiFlowNavigator) uiFragmentInterface).pushUIFragment(new ParentalControlToggleFragment(), true);
      } else if (v == changePinItem) {
        ((UiFlowNavigator) uiFragmentInterface).pushUIFragment(new ChangePinFragment(), true);

      } else if (v == forgotPinItem) {
        // show the forgot pin alert and clear the selection once it is dismissed
        final DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(final DialogInterface dialog) {
            forgotPinItem.setSelected(false);
          }
        };

        ContentUtils.showForgotPinAlert(getActivity(), listener);

      }

    }
  };
}
