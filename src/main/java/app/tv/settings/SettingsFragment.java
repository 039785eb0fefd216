/*
 * Settings menu screen for the TV. onCreateView inflates the layout, and onViewCreated fills in
 * the translated title and option labels and hands all three options one shared click listener. A
 * click records the option's view id in focusedItemId, then builds that option's fragment and
 * pushes it through the navigator. When the menu resumes, onResume reads focusedItemId back to
 * decide which option to focus, so the click listener and onResume share that one field.
 */
package app.tv.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.ui.AnimatedTextView;

import app.R;
import app.animation.UiFlowNavigator;
import app.content.dictionary.Dictionary;
import app.content.util.ContentUtils;
import app.di.AppComponent;
import app.parental.ParentalControlOptionsFragment;
import app.profile.menu.ProfileSettingsFragment;
import app.settings.legal.LegalMenuFragment;
import app.tv.mainmenu.BaseFragment;

/**
 * The settings tab of the TV menu ("settings" category). It lists manage profiles, parental
 * controls and legal, and pushes the screen of the clicked option. Parental controls is offered
 * only to a logged-in user, as in the mobile menu.
 */
public class SettingsFragment extends BaseFragment {

  // id of the option that gets the focus on resume
  public int focusedItemId = R.id.tv_settings_option_manage_profiles;
  /**
   * Assigned in onViewCreated; the click listener matches the clicked view against these
   * references by identity, so they must be set before any click arrives.
   */
  public AnimatedTextView manageProfilesItem;
  public AnimatedTextView parentalControlsItem;
  public AnimatedTextView legalItem;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    // Sets the inherited flag before the view is inflated.
    keyHandlingEnabled = false;
    return inflater.inflate(R.layout.tv_settings_menu_fragment, container, false);
  }

  @Override
  public String getScreenName() {
    return "Settings";
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    final Dictionary dictionary = Dictionary.getInstance();
    final TextView titleView = (TextView) view.findViewById(R.id.tv_settings_menu_title);
    titleView.setText(dictionary.translate(R.string.settings_text));

    manageProfilesItem = (AnimatedTextView) view.findViewById(R.id.tv_settings_option_manage_profiles);
    parentalControlsItem = (AnimatedTextView) view.findViewById(R.id.tv_settings_option_parental_controls);
    legalItem = (AnimatedTextView) view.findViewById(R.id.tv_settings_option_legal);

    manageProfilesItem.setText(dictionary.translate(R.string.manage_profiles_text));
    parentalControlsItem.setText(dictionary.translate(R.string.parental_controls_text));
    legalItem.setText(dictionary.translate(R.string.legal_text));

    // Login status is read only when the view is created, so a later login or logout changes the
    // option's visibility only once the view is created again.
    final boolean loggedIn = ((AppComponent.RestClientComponent) AppManager.component)
        .getLoginController().getLoginStatus() == LoginStatus.LoggedIn;
    // GONE removes the option from the layout as well as hiding it, which the visibility check in
    // onResume depends on.
    parentalControlsItem.setVisibility(loggedIn ? View.VISIBLE : View.GONE);

    manageProfilesItem.setOnClickListener(itemClickListener);
    parentalControlsItem.setOnClickListener(itemClickListener);
    legalItem.setOnClickListener(itemClickListener);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Returning from a pushed screen refocuses the option that opened it.
    final View focusedView = getView().findViewById(focusedItemId);
    // Falls back to manage profiles when the stored id is not found or its view is hidden. For
    // example, parental controls was clicked, the user logged out and the view was rebuilt, so
    // that option is now GONE.
    if (focusedView != null && focusedView.getVisibility() == View.VISIBLE) {
      focusedView.requestFocus();
      ContentUtils.requestAccessibilityFocus(focusedView);
    } else {
      manageProfilesItem.requestFocus();
    }
  }

  /**
   * Pushes the screen of the clicked option.
   */
  public View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(final View v) {
      // Clears the clicked option's accessibility focus before another screen is pushed over it.
      v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
      // Stored before navigating so onResume can restore focus here.
      focusedItemId = v.getId();

      final BaseFragment fragment;
      // Compares by reference against the three stored views; any other view returns without
      // pushing a screen.
      if (v == manageProfilesItem) {
        fragment = new ProfileSettingsFragment();
      } else if (v == parentalControlsItem) {
        fragment = new ParentalControlOptionsFragment();
      } else if (v == legalItem) {
        fragment = new LegalMenuFragment();
      } else {
        return;
      }
      ((UiFlowNavigator) uiFragmentInterface).pushUIFragment(fragment, true);
    }
  };
}
