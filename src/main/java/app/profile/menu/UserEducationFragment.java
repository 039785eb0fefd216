/*
 * Explains profiles and offers to create one. The body text is create_profile_description_text,
 * localized with the app name in place of {CARRIER_DISPLAY_NAME}, and the title's spoken
 * description joins the title text with that body. Create serializes the admin profile with Gson
 * under "selected profile" and replaces this screen with ProfileDetailsFragment, which opens in
 * edit mode for it. Cancel pops. On start, the body is also announced after a delay on all device
 * types but one.
 */
package app.profile.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.ui.AnimatedButton;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.rest.data.Profile;

import app.animation.LayoutIds;
import app.animation.StringIds;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.content.dictionary.Dictionary;
import app.tv.mainmenu.BaseFragment;
import app.track.model.StringUtils;

/**
 * User education fragment. It presents two buttons:
 * - Create a Profile, which presents the profile details screen for the admin profile
 * - Cancel, which pops this fragment
 */
public class UserEducationFragment extends BaseFragment implements View.OnClickListener {
    public AnimatedButton createProfileButton;
    public AnimatedButton cancelButton;
    public TextView educationText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        keyHandlingEnabled = false;
        return inflater.inflate(LayoutIds.profile_user_education_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The announcement uses the same localized body that onViewCreated shows, passed to
        // announceDelayed with a delay of 2000.
        if (AppManager.getDeviceType() != DeviceType.FIRE_TV) {
            AppManager.coreManager.getAccessibilityHelper().announceDelayed(
                    Dictionary.getInstance().localize(
                            StringIds.create_profile_description_text,
                            ImmutableMap.of("{CARRIER_DISPLAY_NAME}", getActivity().getString(StringIds.app_name))),
                    2000);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        createProfileButton = (AnimatedButton) view.findViewById(ViewIds.user_education_create_a_profile);
        cancelButton = (AnimatedButton) view.findViewById(ViewIds.user_education_cancel);
        educationText = (TextView) view.findViewById(ViewIds.user_education_text);
        String app_name = getActivity().getString(StringIds.app_name);
        Dictionary localizer = Dictionary.getInstance();
        educationText.setText(localizer.localize(
                StringIds.create_profile_description_text,
                ImmutableMap.of("{CARRIER_DISPLAY_NAME}", app_name)));
        // When the title is focused, a screen reader hears the title and the body together,
        // because both are joined into the title's content description.
        view.findViewById(ViewIds.user_education_title)
                .setContentDescription(StringUtils.join(new CharSequence[] {
                        localizer.localize(StringIds.create_profile_title_text),
                        educationText.getText()}));
        createProfileButton.requestFocus();
        // Both buttons share onClick, which tells them apart by comparing view ids.
        createProfileButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public String getScreenName() {
        return "Profile User Education";
    }

    // --- OnClickListener Methods --- //

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Create is ignored when there is no navigator, since the replacement screen is shown
        // through it.
        if (id == createProfileButton.getId()) {
            // launch profile details page.
            if (uiFragmentInterface != null) {
                Profile profileToEdit = ProfileManager.getInstance().getAdminProfile();
                ProfileDetailsFragment detailsFragment = new ProfileDetailsFragment();

                // The key matches the one ProfileDetailsFragment.onCreateView reads. The Gson
                // round trip gives the details screen its own parsed Profile object to change.
                String serializedProfile = new Gson().toJson(profileToEdit);
                Bundle bundle = new Bundle();
                bundle.putString("selected profile", serializedProfile);
                detailsFragment.setArguments(bundle);

                ((UiFlowNavigator) uiFragmentInterface).replaceUIFragment(detailsFragment);
            }
        } else if (id == cancelButton.getId()) {
            ((UiFlowNavigator) uiFragmentInterface).doPop(true);
        }
    }
}
