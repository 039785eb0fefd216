package com.symerex.client.connect.tv;

import android.app.Activity;
import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.FireTVDependencyUtils;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginListener;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.data.Profile;
import com.symerex.client.vending.VendingManager;

import app.base.AppServices;
import app.analytics.RemoteLogHub;
import app.content.AppUtils;
import app.content.PurchaseDialogs;
import app.content.dictionary.Dictionary;
import app.captions.MediaSessionManager;
import app.animation.ContentSource;
import app.animation.StringIds;
import app.animation.TvControllerFragment;
import app.animation.UiFlowNavigator;
import app.channel.switching.BackgroundPlaybackFragment;
import app.eas.alert.EasAlertListener;
import app.tv.mainmenu.BaseFragment;
import app.tv.mainmenu.UiFragmentInterface;
import app.profile.menu.DefaultProfileMenuFragment;
import app.profile.menu.LoginProfileSelectionFragment;
import app.track.model.StringUtils;
import app.vending.PeriodicRefreshAction;
import app.vending.PeriodicRefreshErrorAction;
import app.vending.PeriodicRefresher;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import rx.schedulers.Schedulers;

/**
 * Controller for Login status changes and their impact on playback
 */
public class LoginStatusChangeController {

    public ProfileSelectionState profileSelectionState = ProfileSelectionState.userWasNeverPromptedToSelectAProfile;
    public final UiFragmentInterface playbackHost;
    public Activity activity;
    public TvControllerFragment appState;
    public final ContentSource contentSource;
    public final BackgroundPlaybackFragment playbackController;
    public final ProfileManager profileManager;
    public EasAlertListener sessionManager;
    public Subscription profileSubscription;
    public final LoginController loginController;
    public final ResetCallback resetCallback;

    /**
     * Constructor for login status controller
     *
     * @param activity           the visible activity
     * @param appState           current state of the controller
     * @param playbackHost       where content would be rendered
     * @param contentSource      the source of content
     * @param playbackController background playback fragment for playback controllers
     * @param profileManager     profile manager to show profile
     * @param resetCallback      reset callback
     * @param loginController    login controller
     */
    public LoginStatusChangeController(Activity activity, TvControllerFragment appState, UiFragmentInterface playbackHost, ContentSource contentSource, BackgroundPlaybackFragment playbackController, ProfileManager profileManager, ResetCallback resetCallback, LoginController loginController) {
        this.activity = activity;
        this.appState = appState;
        this.playbackHost = playbackHost;
        this.contentSource = contentSource;
        this.playbackController = playbackController;
        this.profileManager = profileManager;
        // The field initializer has already set userWasNeverPromptedToSelectAProfile, so this
        // always leaves the state at that value.
        if (this.profileSelectionState == ProfileSelectionState.userHasSelectedAProfile) {
            if (!isProfileSelectionShowing()) {
                this.profileSelectionState = ProfileSelectionState.userHasSelectedAProfile;
            }
        } else {
            this.profileSelectionState = ProfileSelectionState.userWasNeverPromptedToSelectAProfile;
        }
        this.resetCallback = resetCallback;
        this.loginController = loginController;
    }

    /**
     * Drives playback, profile prompting and periodic purchase refresh from login and logout
     * events.
     */
    public final LoginListener loginListener = new LoginListener() {
        @Override
        public void onLoggedIn() {

            RemoteLogHub.getInstance().logDebug("LoginStatusChangeController", "logged in");

            // Once a customer logs in on an STB AND they have more than one profile, they will be
            // required to choose which profile they want to use before watching TV.

            if (profileSelectionState == ProfileSelectionState.userWasNeverPromptedToSelectAProfile
                    && profileManager.getNumberOfRegisteredProfiles() > 1) {

                // Choosing a profile in the selection screen leads to startSession.
                DefaultProfileMenuFragment.ProfileSwitchListener profileSwitchListener = LoginStatusChangeController.this::onProfileSelected;

                // Avoids pushing a second selection screen if one is already on top.
                if (!isProfileSelectionShowing()) {
                    LoginProfileSelectionFragment selectionFragment = new LoginProfileSelectionFragment();
                    selectionFragment.switchListener = profileSwitchListener;
                    AppManager.instance.getAccessibilityHelper().announceDelayed(
                            Dictionary.getInstance().getString(StringIds.accessibility_who_is_watching_with_hint),
                            5000L);
                    ((UiFlowNavigator) playbackHost).pushUIFragment(selectionFragment, true);
                    // Once in this state, a repeated onLoggedIn takes the else branch and starts a
                    // session only if the selection screen is gone.
                    profileSelectionState = ProfileSelectionState.userIsBeingPromptedToSelectAProfile;
                }

            } else {  // No profile choosing required...

                // Provided the profile selection is not showing, the user can be assumed to have
                // a selected profile (or not be required to have one)...
                if (!isProfileSelectionShowing()) {
                    startSession();
                }
            }

            // Runs on every login and replaces any earlier profile subscription.
            observeProfileChanges();
            FireTVDependencyUtils.INSTANCE.initialize(activity.getApplicationContext());
        }

        @Override
        public void onLoggedOut() {
            RemoteLogHub.getInstance().logDebug("LoginStatusChangeController", "logged out");
            /*
             * Don't stop playback while we are switching profile
             */
            if(loginController.getSwitchingProfiles())
                return;

            // Resets the state so the next login prompts for a profile again when more than one
            // exists.
            profileSelectionState = ProfileSelectionState.userWasNeverPromptedToSelectAProfile;
            // Nulled so that observeProfileChanges starts from scratch on the next login.
            if (profileSubscription != null) {
                profileSubscription.unsubscribe();
                profileSubscription = null;
            }
            ((UiFlowNavigator) playbackHost).dismissUI();

            final UserExperienceModel model = appState.userExperience;
            if (model != null) {
                model.contentData = null;
            }

            // Record that the video ended because the user signed out.
            MediaStats mediaStats = RemoteLogHub.getInstance().mediaStats;
            mediaStats.VideoEndReason = "USER";
            mediaStats.VideoEndReasonDetail = "signed_out";
            playbackController.showMarketingTile();
            stopSession();
            // Stops the purchase refresh that startSession may have started.
            VendingManager.getInstance().periodicRefresher.stopPeriodicRefresh();
            profileManager.setProfileSelected(false);
        }
    };

    /**
     * Callback to reset view (video player)
     */
    public interface ResetCallback {

        void reset();
    }

    /**
     * Handle profile selection
     *
     * @param profile profile that's selected
     */
    public void onProfileSelected(Profile profile) {
        // make note that profile selection has choosen a profile for this user...
        startSession();
    }

    /**
     * Start session on login
     */
    public final void startSession() {
        // Now we can claim that user has properly selected a profile...
        profileSelectionState = ProfileSelectionState.userHasSelectedAProfile;

        // now reset the player
        resetCallback.reset();

        profileManager.setProfileSelected(true);

        // Stays 0 when the config lacks the value. In that case no refresher is started, and any
        // running one is left as it is.
        int refreshPeriod = 0;
        try {
            // The duration is used in seconds; see TimeUnit.SECONDS below.
            refreshPeriod = AppServices.getClientConfig().getJSONObject("purchase_refresh_policy").getInt("duration");
        } catch (JSONException e) {
            // Can't get the client config, so don't assign it...
        }
        if (refreshPeriod > 0) {
            VendingManager vendingManager = VendingManager.getInstance();
            Action1<Boolean> onRefreshed = new Action1<Boolean>() {

                @Override
                public void call(Boolean done) {
                    // After each completed refresh, playback is interrupted only if media is
                    // playing and the current content no longer passes the purchase check.
                    if (done) {
                        RemoteLogHub.getInstance().log("LoginStatusChangeController", EventConstants.LogLevel.DEBUG,
                                "Vending refresh timer onVendingRefreshDone", new Object[0]);
                        final Context context = activity.getApplicationContext();
                        // Read when the callback runs, so it sees the model current at that
                        // moment. That model is replaced on a profile change.
                        final ContentData contentData = appState.userExperience.contentData;
                        boolean isPlaying = false;
                        MediaSessionCompat.Token token = MediaSessionManager.getInstance().getSessionToken();
                        if (token != null) {
                            MediaControllerCompat mediaController = null;
                            mediaController = new MediaControllerCompat(activity.getApplicationContext(), token);
                            PlaybackStateCompat playbackState = mediaController.getPlaybackState();
                            // A missing playback state counts as stopped.
                            int state = playbackState == null ? PlaybackStateCompat.STATE_STOPPED : playbackState.getState();
                            if (state == PlaybackStateCompat.STATE_PLAYING)
                                isPlaying = true;
                        }
                        if (isPlaying && (contentData != null) && !PurchaseDialogs.checkPurchase(contentData, context)) {
                            MediaStats mediaStats = RemoteLogHub.getInstance().mediaStats;
                            mediaStats.VideoEndReason = "SYSTEM_INTERRUPT";
                            mediaStats.VideoEndReasonDetail = "subscription_changed";
                            playbackController.showMarketingTile();
                        }
                    }
                }
            };
            // Restart the periodic purchase refresh with the configured interval.
            PeriodicRefresher refresher = vendingManager.periodicRefresher;
            // Stops the previous timer first so that only one periodic refresh runs.
            refresher.stopPeriodicRefresh();
            refresher.getLog().info("Periodic Refresher: Starting Periodic Refresh called with interval " + refreshPeriod + " seconds");
            long interval = refreshPeriod;
            refresher.setRefreshSubscription(rx.Observable.interval(interval, interval, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread())
                    .subscribe(new PeriodicRefreshAction(refresher, onRefreshed), new PeriodicRefreshErrorAction(refresher)));
        }
        // Stops polling on any earlier alert listener before creating the new one, so only one
        // polls at a time.
        stopSession();

        sessionManager = new EasAlertListener(activity.getApplicationContext(), playbackHost, contentSource,  profileManager);
        String fipsCode = profileManager.getExtendedProperty("fips_code");
        // The FIPS code is passed on only when the profile has a non-empty value.
        if (StringUtils.isNotEmpty(fipsCode)) {
            sessionManager.startPolling(fipsCode);
        }
        if (!AppUtils.isUserOutOfHome()) {
            playbackController.hideMarketingTile();
        }
    }

    /**
     * Observes profile changes
     */
    public final void observeProfileChanges() {
        // Only one profile subscription is kept; the earlier one is dropped before replacing the
        // field.
        if (profileSubscription != null) {
            profileSubscription.unsubscribe();
        }
        profileSubscription = profileManager.getProfileChangedObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Profile>() {
                    // Captured when subscribing, so an emission of the already active profile does
                    // not reset the model.
                    public Profile currentProfile = profileManager.getActiveProfile();

                    @Override
                    public void call(Profile newProfile) {
                        // Null emissions are ignored.
                        if (null != newProfile) {
                            // Allow a change of active profile to get new user content data and tell UI to usher the update.
                            if (currentProfile == null || !newProfile.profile_id.equals(currentProfile.profile_id)) {
                                // A fresh model drops the previous profile's content data.
                                appState.userExperience = new UserExperienceModel();
                                final BaseFragment baseUi = ((UiFlowNavigator) playbackHost).uiFragment;
                                if (!isProfileSelectionShowing()) {
                                    baseUi.onProfileChanged(newProfile);
                                }
                            }
                            currentProfile = newProfile;

                            // Set media stats to indicate that video ended.
                            MediaStats mediaStats = RemoteLogHub.getInstance().mediaStats;
                            // Set on every non-null emission, even when the profile did not
                            // change.
                            mediaStats.VideoEndReason = "USER";
                            mediaStats.VideoEndReasonDetail = "profile_switched";
                        }
                    }
                });
    }

    /**
     * Stops session with {@link EasAlertListener}
     */
    public final void stopSession() {
        // A second call does nothing, since the field is nulled after polling stops.
        if (sessionManager != null) {
            sessionManager.stopPolling();
            sessionManager = null;
        }
    }

    /**
     * Check whether profile selection window is showing
     *
     * @return true if profile selection is showing on the stack, false otherwise
     */
    public final boolean isProfileSelectionShowing() {
        // True only when the top UI fragment is the login profile selection screen.
        return (((UiFlowNavigator) playbackHost).uiFragment != null && ((UiFlowNavigator) playbackHost).uiFragment instanceof LoginProfileSelectionFragment);
    }

    /**
     * In the context of login (and basic profile selection), the set of potential flags which can be seen in the user's
     * current overall state. Used my the LoginStatus Listener to sequence the logged-in flow onto the appropriate set
     * of settings screens.
     */
    public enum ProfileSelectionState {
        /**
         * Moves to userIsBeingPromptedToSelectAProfile when the selection screen is pushed and to
         * userHasSelectedAProfile in startSession. Logout resets it here.
         */
        userWasNeverPromptedToSelectAProfile,
        userIsBeingPromptedToSelectAProfile,
        userHasSelectedAProfile
    }

}
