/*
 * Shows the profile picker. Profiles already loaded by ProfileManager appear in a two-column grid
 * on mobile or a horizontal row elsewhere. Picking one disables the items, shows the spinner and
 * asks ProfileSwitchViewModel to switch. Success arrives through profileLiveData and runs
 * switchProfile, which records the profile, logs the screen view, marks a profile as selected and
 * finishes. Failure arrives through switchErrorLiveData, which re-enables the items and shows an
 * error alert whose retry repeats the switch for the same profile id. Back presses do nothing
 * here.
 */
package com.symerex.client.connect.mobile.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.RestUtil;
import com.symerex.client.rest.data.Profile;
import com.quadro.tv.platform.R;

import app.error.ErrorAlert;
import d.a.a.a.b.analytics.Analytics;
import app.error.code.ErrorCodeBuilder;
import app.di.AppComponent;
import app.analytics.RemoteLogHub;
import app.profile.avatar.ProfileSwitchViewModel;
import app.alert.ErrorAlert.ErrorDismissListener;
import app.landing.BaseActivity;
import app.profile.select.ProfileSelectionAdapter;

import java.util.List;

import androidx.lifecycle.ViewModelProviders;

public class ProfileActivity extends BaseActivity implements ProfileSelectionAdapter.ProfileSelectionListener {

    public RecyclerView recyclerView;
    public View progressSpinnerView;
    public ProfileSwitchViewModel viewModel;

    @Override
    public void refreshUI(String s) {

    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The observers are registered before the views are looked up. LiveData delivers values
        // only once the activity is started, so the callbacks run after recyclerView and
        // progressSpinnerView are set.
        viewModel = ViewModelProviders.of(this).get(ProfileSwitchViewModel.class);
        viewModel.profileLiveData.observe(this, this::switchProfile);
        viewModel.switchErrorLiveData.observe(this, pair -> {
            String profileId = pair.getProfileId();
            Throwable throwable = pair.getError();

            // Update the views
            setChildrenClickable(true);
            setSpinnerVisible(false);
            // With no diagnostic code, the alert title stays the empty string.
            final Integer diagCode = RestUtil.diagnosticCode(throwable);
            String diagText = "";
            if(diagCode != null) {
                // The title is an error code built from the "NET" prefix, the diagnostic code as
                // HTTP status, and the error.
                ErrorCodeBuilder builder = new ErrorCodeBuilder("NET");
                builder.httpStatus = diagCode;
                builder.withError(throwable);
                diagText = builder.build();
            }

            ErrorAlert.Builder alertBuilder = new ErrorAlert.Builder("Profile selection error: " + throwable);
            alertBuilder.cause = throwable;
            ErrorAlert.Builder titledBuilder = alertBuilder.setTitle(diagText);
            // Retry repeats the steps of onProfileSelected for the profile id captured from the
            // failed attempt.
            titledBuilder.setRetryAction(() -> {
                setChildrenClickable(false);
                setSpinnerVisible(true);
                viewModel.switchProfile(profileId);
            });
            titledBuilder.show(this);

        });

        setContentView(R.layout.activity_profile_selection);
        progressSpinnerView = findViewById(R.id.progress_spinner_view);

        recyclerView = (RecyclerView) findViewById(R.id.profile_selection_recycler_view);
        LinearLayoutManager layoutManager;
        if (AppManager.isMobile()) {
            // GridLayoutManager extends LinearLayoutManager, so one variable can hold either
            // layout.
            layoutManager = new GridLayoutManager(this, 2);
        } else {
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        }
        recyclerView.setLayoutManager(layoutManager);

        // The list is read once at creation; the adapter does not pick up profiles loaded later.
        List<Profile> profiles = ProfileManager.getInstance().getLoadedProfiles();

        ProfileSelectionAdapter adapter = new ProfileSelectionAdapter(profiles, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        // LiveData drops its observers when the activity is destroyed, so the callbacks above no
        // longer touch these cleared views.
        recyclerView = null;
        progressSpinnerView = null;
        super.onDestroy();
    }

    /**
     * The switched profile is not read here. The last logged-in profile is cleared first, then set
     * again through the static call.
     */
    public final void switchProfile(Profile profile) {

        ProfileManager.getInstance().clearLastLoggedInProfile();
        ProfileManager.setLastLoggedInProfile();

        Analytics.trackScreenView("Switch Profile");
        RemoteLogHub.getInstance().eventLogger.events.onNext(new ViewedScreenEvent("Login Profile Selection"));

        setSpinnerVisible(false);
        // Marking a profile as selected on the component's ProfileManager happens before finish()
        // closes the picker.
        ProfileManager mgr = ((AppComponent.RestClientComponent) AppManager.appComponent).getProfileManager();
        mgr.setProfileSelected(true);
        setChildrenClickable(true);
        finish();
    }

    @Override
    public void onProfileSelected(Profile profile) {
        String profileId = profile.profile_id;
        // Items are disabled and the spinner shown until the view model reports success or an
        // error.
        setChildrenClickable(false);
        setSpinnerVisible(true);
        viewModel.switchProfile(profileId);
    }

    @Override
    public ErrorDismissListener getOnErrorListener() {
        return null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
    }

    /**
     * Only the child views currently attached are changed, and a null argument fails when unboxed.
     */
    public final void setChildrenClickable(Boolean isClickable) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            recyclerView.getChildAt(i).setClickable(isClickable);
        }
    }

    public final void setSpinnerVisible(boolean isVisible) {
        // View.INVISIBLE keeps the spinner's space in the layout
        progressSpinnerView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }
}
