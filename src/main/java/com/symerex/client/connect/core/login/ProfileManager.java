package com.symerex.client.connect.core.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Base64;

import rx.Completable;
import rx.functions.Func0;
import rx.Observable;
import rx.Scheduler;
import rx.Single;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.profile.LocalProfileData;
import com.symerex.client.connect.core.profile.LocalProfiles;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.client.crashlytics.Crashlytics;
import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.MobiErrorException;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.data.Account;
import com.symerex.client.rest.data.AddProfilePostData;
import com.symerex.client.rest.data.ExtendedProperty;
import com.symerex.client.rest.data.Profile;
import com.symerex.client.rest.data.ProfileListResponse;
import com.symerex.client.util.CallAdapterUtilsKt;
import com.symerex.platform.core.dto.Setting;
import com.symerex.platform.core.dto.Settings;
import com.symerex.platform.core.rest.ProfileSettingsServiceV51Api;

import app.alert.BaseAlert;
import app.alert.SimpleAlert;
import app.analytics.RemoteLogHub;
import app.base.AppStrings;
import app.content.AppUtils;
import app.content.Preferences;
import app.content.util.ContentUtils;
import app.data.rx.ObservableValue;
import app.di.AppComponent;
import d.a.a.a.b.analytics.Analytics;
import app.settings.AppConfigOverrides;
import app.subscribe.ThreadFactoryBase;
import app.task.sequence.ContextTask;
import app.track.model.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import androidx.lifecycle.LifecycleObserver;

import rx.internal.operators.OperatorOnBackpressureLatest;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * TopLevel class to fetch and handle user profiles
 */
public class ProfileManager implements LifecycleObserver {

    /**
     * TAG
     */
    public static final String TAG = ProfileManager.class.getSimpleName();

    /**
     * Appended to the profile's carrier to form the extended-property key holding the external
     * user id.
     */
    public static final String BILLINGID_POSTFIX = "_user_id";

    public static final String EXT_FIPS_CODE = "fips_code";
    public static final String EXT_HOME_INDICATOR = "home_indicator";

    /**
     * Compared case-insensitively with the account status.
     */
    public static final String SUSPENDED = "suspended";

    public static final String EXT_STANDBY_TIMER = "standby_timer";

    public static final String EXT_REGION = "region";

    public static final String EXT_ANTID = "access_network_type";

    public static final String EXT_IP = "ip";

    /**
     * This flags indicates initialization of ProfileManager to make sure that we do not initialize twice
     */
    public boolean isInitialized = false;

    /**
     * Core service
     */
    public CoreAPI coreAPI;

    /**
     * Prof Settings service
     */
    public ProfileSettingsServiceV51Api profileSettingsApi;

    /**
     * Injected client config
     */
    public final ClientConfig mClientConfig;

    /**
     * ObservableValue representing user's profile selection status
     */
    public ObservableValue<Boolean> mProfileSelectionStatusObservableValue = new ObservableValue<>(false);

    /**
     * AtomicReference holding current profile info
     */
    public final AtomicReference<ProfilesInfo> mProfilesInfo = new AtomicReference<>(new ProfilesInfo());

    /**
     * Current Geographical location zone id
     */
    public String mZoneId;
    
    /**
     * Publish subject emitting whenever user's current profile has changed
     */
    public final PublishSubject<Profile> changedProfilePublisher = PublishSubject.create();
    
    /**
     * ObservableValue representing user in-home check
     */
    public ObservableValue<Boolean> inHomeChangeObservableValue = new ObservableValue<>(true);

    /**
     * In home state used while the in-home override is active
     */
    public static boolean sOverriddenInHomeState = false;
    
    /**
     * Scheduler for serial operations
     */
    public final Scheduler serialOpScheduler =
            Schedulers.from(Executors.newSingleThreadExecutor(new ThreadFactoryBase("Profile Manager Scheduler")));
    /**
     * flag indicating out of home alert visibility
     */
    public boolean isOutOfHomeAlertVisible = false;

    public LoginController loginController;

    /**
     * Only the config is stored here. coreAPI, profileSettingsApi and loginController stay null
     * until init.
     */
    public ProfileManager(ClientConfig clientConfig) {
        mClientConfig = clientConfig;
    }

    /**
     * Helper class to make it easy to atomically replace contents
     * of mProfilesInfo in a synchronized way
     */
    public final class ProfilesInfo {
        /**
         * Null in a fresh ProfilesInfo, which is the anonymous state after logout or
         * clearLoadedProfiles.
         */
        public Profile activeProfile;
        public ProfileListResponse profileListResponse;

        private ProfilesInfo() {}
    }

    /**
     * @return true if the user is currently in home
     */
    public boolean isUserInHome() {
        // Precedence: a disabled check means in home. A forced override returns the stored
        // override state. Otherwise the published value is used when device state is available,
        // else the profile's home indicator.
        if (isInHomeCheckEnabled()) {
            if (Boolean.TRUE.equals(AppConfigOverrides.InHomeOverrides.getInHome())) {
                return sOverriddenInHomeState;
            } else {
                if (((AppComponent.RestClientComponent) AppManager.component).getDeviceState().isStateAvailable()) {
                    // A null observable counts as in home.
                    return inHomeChangeObservableValue != null ? inHomeChangeObservableValue.getValue() : true;
                } else {
                    // With no active profile the user counts as in home. Otherwise only "yes", in
                    // any case, means in home.
                    return mProfilesInfo.get().activeProfile == null ||
                            "yes".equalsIgnoreCase(getExtendedProperty(EXT_HOME_INDICATOR));
                }
            }

        }
        return true;
    }

    /**
     * Load the profile info from the Service layer
     * This function also returns a single that switches the context to the serial operation scheduler to ensure serial
     * profile related operations are enforced. See {@link ProfileManager#serialOpScheduler} for more information.
     *
     * @return Rx Completable that completes when the profiles are loaded
     */
    public Completable loadProfilesCompletable() {
        return loadProfilesCompletable(null);
    }

    /**
     * Load the profile info from the Service layer. Gets profile based on given profileId only if provided.
     * This function also returns a single that switches the context to the serial operation scheduler to ensure serial
     * profile related operations are enforced. See {@link ProfileManager#serialOpScheduler} for more information.
     *
     * @return Rx Completable that completes when the profiles are loaded
     */
    public Completable loadProfilesCompletable(final String profileId) {
        return Completable.fromEmitter(emitter -> {
            try {

                if (mProfilesInfo.get().activeProfile != null) {
                    RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG,
                            "current profile id " + mProfilesInfo.get().activeProfile.profile_id);
                }
                // RXJAVA-NULL-CHECK-SUPPRESS - CallAdapterUtils
                // get the current profile
                Profile currentProfile = getProfile(profileId);
                // getProfile searches only the previously loaded list. On a first load, a null id
                // or an unknown id, the server's current profile is used instead.
                if (currentProfile == null) {
                    // the passed profile is not in the list of profiles, use the current profile
                    currentProfile =
                            CallAdapterUtilsKt.blockingGet(
                                    coreAPI.getCurrentProfile(loginController.getAuthController().getAuthToken()));
                }

                // The EULA flag is copied to preferences only from an admin profile and only as
                // true. It is never cleared here.
                if (Boolean.parseBoolean(currentProfile.is_admin_profile)) {
                    if (Boolean.valueOf(Boolean.parseBoolean(currentProfile.eula_accepted))) {
                        Preferences.getInstance().setEulaAccepted(true);
                    }
                }
                // get the list of profiles
                ProfileListResponse profileListResponse =
                        CallAdapterUtilsKt.blockingGet(coreAPI.getListOfProfiles(
                                loginController.getAuthController().getAuthToken(), currentProfile.profile_id));

                // The whole ProfilesInfo is built before it is published, so readers taking one
                // snapshot never see an active profile and a profile list from different loads.
                final ProfilesInfo newProfilesInfo = new ProfilesInfo();
                newProfilesInfo.activeProfile = currentProfile;
                newProfilesInfo.profileListResponse = profileListResponse;
                Profile activeProfile = newProfilesInfo.activeProfile;
                // let's refresh the new profiles value
                mProfilesInfo.set(newProfilesInfo);

                // The previous profile is passed as null, so the early return in logActiveProfile
                // never applies and every load rewrites analytics and crash-report identity.
                logActiveProfile(null, activeProfile);

                // Must follow the set above, because getExternalUserId reads the newly published
                // active profile.
                loginController.getAuthController().updateBillingId(getExternalUserId());
                // Also reads the active profile, through getInstance(), so it must run after the
                // set.
                setLastLoggedInProfile();

                if (isInHomeCheckEnabled()) {
                    inHomeChangeObservableValue.setValue(isUserInHome());
                }

                // Subscribers receive the stored Profile itself, not a copy.
                changedProfilePublisher.onNext(activeProfile);

                // With out-of-home v2 off, an out-of-home user gets the alert whose dismissal
                // closes the app.
                if (!FeatureFlags.getEnableOutOfHome() && !getInstance().isUserInHome()) {
                    showNoOutOfHomeRightAlert();
                }

                emitter.onCompleted();
            } catch (InterruptedException | ExecutionException e) {
                // re-raise exception as required by Completable
                emitter.onError(e.getCause());
            }
        }).subscribeOn(serialOpScheduler);
    }

    @SuppressLint("MissingPermission")
    private void logActiveProfile(Profile previousProfile, Profile activeProfile) {
        // Returns early only when both profiles are known and their ids match case-insensitively.
        // A null on either side always rewrites the logging identity.
        if(previousProfile != null && activeProfile != null && previousProfile.profile_id.equalsIgnoreCase(activeProfile.profile_id)){
            //user profile is not changed don't do anything
            return;
        }

        String region = this.getUserDMA();

        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Region on active profile: {}", region);
        Analytics.commonInfo.setDimension(119, region);
        RemoteLogHub.getInstance().getEventContext().userInfo.UserDMA = region;

        String userId = getExternalUserId();
        // setUserId is skipped for an empty id.
        if (StringUtils.hasText(userId)) {
            RemoteLogHub.getInstance().setUserId(userId);
        }

        if (activeProfile != null) {
            Analytics.setUserId(activeProfile.profile_id);
            Analytics.setAccountId(activeProfile.account_id);

            String userInHome = this.isUserInHome() ? "Yes" : "No";
            Analytics.commonInfo.setDimension(120, userInHome);

            Crashlytics.setCustomKey("account_id", activeProfile.account_id);
            Crashlytics.setUserIdentifier(activeProfile.profile_id);
            Crashlytics.setCustomKey("profile_id", activeProfile.profile_id);
            MobiRestConnector.setLoggingHeader("x-symerex-profile-id", activeProfile.profile_id);

            // Write the new active profile
            RemoteLogHub.getInstance().getEventContext().setProfileInfo(userId,
                    activeProfile.profile_id,
                    activeProfile.user_nick_name,
                    activeProfile.account_id);
            RemoteLogHub.getInstance().getEventContext().userInfo.UserInHome = this.isUserInHome() ? "yes" : "no";
        } else {
            // Placeholder "anonymous" ids make sure analytics and crash reports keep nothing from
            // the previous profile.
            Analytics.setUserId("anonymous");
            Analytics.setAccountId("anonymous");

            String notInHome = "";
            Analytics.commonInfo.setDimension(120, notInHome);

            Crashlytics.setCustomKey("account_id", "anonymous");
            Crashlytics.setUserIdentifier("anonymous");
            Crashlytics.setCustomKey("profile_id", "anonymous");
            // The profile header is cleared by passing null.
            MobiRestConnector.setLoggingHeader("x-symerex-profile-id", null);

            // Ensure old active profile references are cleared
            RemoteLogHub.getInstance().getEventContext().setProfileInfo("", "anonymous", "anonymous", "anonymous");
            RemoteLogHub.getInstance().getEventContext().userInfo.UserInHome = "";
        }
    }

    /**
     * Fetch current zone id
     */
    public void fetchZoneId() {
        // Before init there is no service, so mZoneId keeps its old value, which may be null.
        if (coreAPI == null) {
            return;
        }

        // The lookup is keyed by getAddressPostalCode, which is empty when no profile is active.
        Single.defer(() -> coreAPI.getZoneId(getAddressPostalCode()))
                .subscribeOn(Schedulers.io())
                .doOnSuccess(zoneId -> {
                    mZoneId = zoneId.zoneid;
                    if (mZoneId.isEmpty()) {
                        logZoneIdError(null);
                    }
                })
                .doOnError(throwable -> {
                    // if there is an error treat this the same way as returning and empty list, assume no blackout
                    mZoneId = "";
                    logZoneIdError(throwable);
                })
                .subscribe();
    }

    /**
     * Sets and saves the last logged in profile
     */
    public static void setLastLoggedInProfile() {
        ProfileManager profileManager = getInstance();
        String accountId = profileManager.getActiveProfileAccountId();
        String profileId = profileManager.getActiveProfileId();
        String userRegions = profileManager.getUserRegions();

        LocalProfiles localProfiles = Preferences.getInstance().getLocalProfiles();

        LocalProfileData profileData = null;
        // Entries before the matching one are marked inactive. The loop stops at the match, so
        // later entries are not visited.
        if (localProfiles != null) {
            for (LocalProfileData element : localProfiles.local_profiles) {
                if (element.profile_id.equalsIgnoreCase(profileId)) {
                    profileData = element;
                    break;
                } else {
                    //Preferences holds list of profile, set existing active profile inActive
                    element.is_active_profile = false;
                }
            }
        } else {
            localProfiles = new LocalProfiles();
            profileData = new LocalProfileData();
        }

        // profileData is non-null only when an entry matched or when no stored list existed. With
        // a stored list and no match, nothing is added.
        if (profileData != null) {
            profileData.account_id = accountId;
            profileData.profile_id = profileId;
            profileData.user_regions = userRegions;
            profileData.is_active_profile = true;
            localProfiles.local_profiles.add(profileData);
        }

        // The list is saved even when nothing matched, which keeps the cleared flags.
        Preferences.getInstance().setLocalProfiles(localProfiles);
    }


    /**
     * Clears previous saved user's profile settings
     */
    public void clearLastLoggedInProfile() {

        // A missing store is saved back as an empty LocalProfiles.
        LocalProfiles localProfiles = Preferences.getInstance().getLocalProfiles();
        if (localProfiles == null) {
            localProfiles = new LocalProfiles();
        }

        // Entries are kept and only their flags are cleared, so getLastActiveProfileId returns ""
        // afterwards.
        for (LocalProfileData element : localProfiles.local_profiles) {
            if (element.is_active_profile) {
                element.is_active_profile = false;
            }
        }

        Preferences.getInstance().setLocalProfiles(localProfiles);
    }

    /**
     * Clear loaded Profile info
     */
    public void clearLoadedProfiles() {
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.INFO, "clearLoadedProfiles");
        // getAndSet swaps the snapshot atomically, so the profile logged as previous is exactly
        // the one replaced.
        Profile previousProfile = mProfilesInfo.getAndSet(new ProfilesInfo()).activeProfile;
        // null is emitted to mean "no active profile", so subscribers must accept null.
        changedProfilePublisher.onNext(null);
        logActiveProfile(previousProfile, null);
    }

    /**
     * Return an Observable that emits with the target Profile
     * when there is a change in current Profile
     *
     * @return Observable emitting the target Profile whenever the current Profile changes
     */
    public Observable<Profile> getProfileChangedObservable() {
        // keep only the latest change when the subscriber is slow
        OperatorOnBackpressureLatest<Profile> latestOperator = OperatorOnBackpressureLatest.instance();
        // Subscribers may receive null after logout or clearLoadedProfiles.
        return changedProfilePublisher.lift(latestOperator);
    }

    /**
     * Return an Observable that emits with the inHomeUpdate status payload
     * when there is a change in in home status
     *
     * @return Observable emitting the in home status when the user's in home or out of home status changes
     */
    public Observable<Boolean> getInHomeStatusChangedPublisher() {
        return inHomeChangeObservableValue.getValueObservable();
    }

    /**
     * Return an Observable to monitor profile selection event
     * Note: This does not notify about profile switch event
     *
     * @return Observable emitting the profile selection status
     */
    public Observable<Boolean> getProfileSelectionStatusObservable() {
        return mProfileSelectionStatusObservableValue.getValueObservable();
    }

    public void setProfileSelected(boolean selected) {
        // Loading profiles does not reset this, so callers own the selected state.
        mProfileSelectionStatusObservableValue.setValue(selected);
    }

    /**
     * @return true if this is an account is suspended
     */
    public boolean isAccountSuspended() {
        Profile profile = mProfilesInfo.get().activeProfile;

        // profile.account is used without a null check.
        return profile != null && SUSPENDED.equalsIgnoreCase(profile.account.status);
    }

    /**
     * @return the external bill id of the active Profile.
     * Note: This is a null safe operation.
     */
    private String getExternalUserId() {
        ProfilesInfo profilesInfo = mProfilesInfo.get();
        if (profilesInfo == null || profilesInfo.activeProfile == null) {
            return "";
        }
        // Key example: carrier "abc" gives property "abc_user_id".
        return getExtendedProperty(profilesInfo.activeProfile.carrier + BILLINGID_POSTFIX);
    }

    /**
     * @return true if parental control and pin are both enabled on the active profile's account
     */
    public boolean isParentalControlsEnabled() {
        Profile profile = mProfilesInfo.get().activeProfile;
        if (profile != null) {
            Account account = profile.account;
            // Both parental control and the PIN must be enabled.
            return account.parental_control_enabled && account.pin_enabled;
        }
        return false;
    }

    /**
     * @return true if this account/profile shall be prompted for profile selection?
     * Basically return false only if we have a profile selected
     */
    public boolean isProfileSelectionNeeded() {
        // The count comes from profile_stat.registered, not from the list size. With nothing
        // loaded it is 0, so selection is always needed.
        final int registeredProfiles = getNumberOfRegisteredProfiles();
        final Boolean profileSelected = mProfileSelectionStatusObservableValue.getValue();
        // Zero registered profiles always needs selection. Otherwise selection is needed until
        // setProfileSelected(true) is called.
        return (registeredProfiles == 0) || (registeredProfiles >= 1 && !profileSelected);
    }

    /**
     * Fetch the admin profile if present.
     */
    private Profile findAdminProfile(ProfileListResponse profileList) {
        // The first profile in list order whose is_admin_profile parses as true, in any case,
        // wins.
        if (profileList != null) {
            for (Profile profile : profileList.profiles) {
                if (Boolean.parseBoolean(profile.is_admin_profile)) {
                      return profile;
                }
            }
        }
        return null;
    }

    /**
     * add a new user profile
     *
     * @param newProfile The new user profile
     * @return Single that emits the added profile
     */
    public Single<Profile> addProfile(AddProfilePostData newProfile) {
        // No request is sent without an active profile. The new profile is added under the active
        // profile's id.
        return Single.defer(() -> {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.INFO, "adding new profile");
            Profile parentProfile = mProfilesInfo.get().activeProfile;
            if (parentProfile == null) {
                throw new IllegalStateException("No active profile");
            }

            String auth = loginController.getAuthController().getAuthToken();
            return coreAPI.addNewProfile(auth, parentProfile.profile_id, newProfile);
        })
                .flatMap(profile -> {
                    // The full list is reloaded so the profile list and counts include the new
                    // profile. The profile returned by the server is emitted.
                    return loadProfilesCompletable().andThen(Single.just(profile));
                })
                .onErrorResumeNext(MobiErrorException.translateHttpExceptionSingle(Profile.class))
                .subscribeOn(serialOpScheduler);
    }

    /**
     * remove an existing user profile
     *
     * @param profileId Id of the profile to remove
     * @return Completable that completes with success or error
     */
    public Completable removeProfile(String profileId) {
        return Completable.defer((Func0<Completable>) () -> {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.INFO, "removing profile with id {}", profileId);
            ProfilesInfo localProfilesInfo = mProfilesInfo.get();
            if (localProfilesInfo.activeProfile == null
                    || localProfilesInfo.profileListResponse == null) {
                throw new IllegalStateException("No active profile");
            }

            // Only the admin check is made here. An id not found in the loaded list still goes to
            // the server, and the match is case-insensitive.
            for (Profile profile : localProfilesInfo.profileListResponse.profiles) {
                if (profileId.equalsIgnoreCase(profile.profile_id)) {
                    if (Boolean.parseBoolean(profile.is_admin_profile)) {
                        throw new IllegalArgumentException("You cannot remove the admin profile");
                    } else {
                        break;
                    }
                }
            }
            // Removing the active non-admin profile first switches to the admin profile, so the
            // delete is sent on behalf of the admin. This id check is case-sensitive, unlike the
            // list search above.
            boolean switchProfile = profileId.equals(getActiveProfileId()) &&
                    !Boolean.parseBoolean(getActiveProfile().is_admin_profile);

            Completable prepareSwitchProfile;

            if (switchProfile) {
                // before we delete the current active profile we need to switch back to the admin profile
                // leverage our existing operation setAdminProfileActiveSingle()
                prepareSwitchProfile = Completable.fromSingle(setAdminProfileActiveSingle());
            } else {
                prepareSwitchProfile = Completable.complete();
            }

            // Steps run in this order: switch away if needed, delete, then reload. The deleting
            // profile id is read inside the inner block when it runs, so after a switch it is the
            // admin profile's id rather than the removed one.
            return (prepareSwitchProfile // first switch back to admin if needed
                    .andThen(Completable.defer((Func0<Completable>) () -> // then delete the profile from server
                            coreAPI.deleteProfile(loginController.getAuthController().getAuthToken(),
                                    getActiveProfile().profile_id, profileId)))
                            .andThen(loadProfilesCompletable()) // then reload profile
            );
        })// check for business exceptions
                .onErrorResumeNext(MobiErrorException.translateHttpExceptionCompleteable())
                .subscribeOn(serialOpScheduler);
    }

    /**
     * Switch active profile to profile with specified id, only if its not already active profile
     *
     * @param targetProfileId Id of target profile
     * @return returns Single to Emit the switched profile if successful
     */
    public Single<Profile> switchActiveProfileSingle(final String targetProfileId) {
        return switchActiveProfileSingle(targetProfileId, false);
    }

    /**
     * Switch active profile to profile with specified id, only if its not already active profile
     *
     * @param targetProfileId Id of target profile
     * @param postProfileSwitchCheck flag passed on to {@link LoginController#switchActiveProfile}
     * @return returns Single to Emit the switched profile if successful
     */
    public Single<Profile> switchActiveProfileSingle(final String targetProfileId, boolean postProfileSwitchCheck) {
        return Single.defer(() -> {

            Profile currentProfile = mProfilesInfo.get().activeProfile;
            if (currentProfile == null) {
                throw new IllegalStateException("No active profile");
            }
            // RXJAVA-NULL-CHECK-SUPPRESS - Single already specifies type as non-null
            final ProfilesInfo localProfilesInfo = mProfilesInfo.get();

            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.INFO, "Switch active profile from {} to {}",
                    currentProfile.profile_id, targetProfileId); //Profile IDs in clear text
            // The same id, compared case-insensitively, causes no server call. A copy of the
            // current profile is returned.
            if (!currentProfile.profile_id.equalsIgnoreCase(targetProfileId)) {

                if (localProfilesInfo.profileListResponse != null) {
                    // RXJAVA-NULL-CHECK-SUPPRESS - Operators
                    Profile targetProfile = null;
                    // Exact, case-sensitive match. If the target is not in the loaded list, a copy
                    // of the current profile is returned with no error, so callers must compare
                    // ids to detect this.
                    for (Profile profile : localProfilesInfo.profileListResponse.profiles) {
                        if (profile.profile_id.equals(targetProfileId)) {
                            targetProfile = profile;
                            break;
                        }
                    }
                    if (targetProfile == null) {
                        return Single.just(copyProfile(currentProfile));
                    }

                    // notify the login controller that the profile should change
                    return loginController
                            .switchActiveProfile(targetProfileId, postProfileSwitchCheck)
                            .observeOn(serialOpScheduler)
                            .map(status -> {
                                // Any status other than LoggedIn fails the switch.
                                if (status != LoginStatus.LoggedIn) {
                                    throw new IllegalStateException("Could not switch profiles");
                                }

                                //update the profile to newly switched profile
                                Profile newActiveProfile = getActiveProfile();
                                // The active profile is read as it stands after the login
                                // controller finishes. A null value is treated as a failed switch.
                                if (newActiveProfile == null) {
                                    throw new IllegalStateException("Could not switch profiles");
                                }

                                // profile has changed to generate the event
                                logActiveProfile(currentProfile, newActiveProfile);
                                changedProfilePublisher.onNext(newActiveProfile);

                                return newActiveProfile;
                            });
                }

                // No profile list loaded, just return the current profile as is
                return Single.just(copyProfile(currentProfile));

            } else {

                // return profile
                return Single.just(copyProfile(currentProfile));

            }
        })
                .subscribeOn(serialOpScheduler);
    }

    /**
     * Make the admin profile active, or the first loaded profile if there is no admin profile
     *
     * @return a Single that emits the activated profile
     */
    public Single<Profile> setAdminProfileActiveSingle() {
        return setAdminProfileActiveSingle(false);
    }

    /**
     * Make the admin profile active, or the first loaded profile if there is no admin profile
     *
     * @param postProfileSwitchCheck flag passed on to {@link LoginController#switchActiveProfile}
     * @return a Single that emits the activated profile
     */
    public Single<Profile> setAdminProfileActiveSingle(boolean postProfileSwitchCheck) {
        // These checks run when this method is called, not later. The IllegalStateException is
        // thrown straight to the caller.
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.INFO, "setting admin profile active");
        // RXJAVA-NULL-CHECK-SUPPRESS - Do Action
        ProfileListResponse curentProfileList = mProfilesInfo.get().profileListResponse;
        // check for NO_SUCH_ELEMENT
        if (curentProfileList == null || curentProfileList.profiles.size() == 0) {
            throw new IllegalStateException("No profiles loaded");
        }

        Profile adminProfile = findAdminProfile(mProfilesInfo.get().profileListResponse);
        if (adminProfile == null) {
            // take the first profile in the list
            adminProfile = curentProfileList.profiles.get(0);
        }
        String targetProfileId = adminProfile.profile_id;

        return switchActiveProfileSingle(targetProfileId,postProfileSwitchCheck).subscribeOn(serialOpScheduler);
    }

    /**
     * Retrieve currently active profile
     *
     * @return Deep copy of the currently active profile or null if no profiles are loaded (anonymous state)
     */
    public Profile getActiveProfile() {
        Profile activeProfile = mProfilesInfo.get().activeProfile;
        if (activeProfile != null) {
            // A new Profile built from the stored one is returned, never the stored instance.
            return copyProfile(activeProfile);
        }
        return null;
    }

    /**
     * Retrieve active profile id or empty string if no profile
     * is active at the moment
     *
     * @return active profile id
     */
    public String getActiveProfileId() {
        Profile activeProfile = mProfilesInfo.get().activeProfile;
        // Empty string, not null, when no profile is active.
        return null != activeProfile ? activeProfile.profile_id : "";
    }

    /**
     * Retrieve the Profile with the supplied profile id
     *
     * @return Deep copy of the Profile with the supplied id or null otherwise.
     */
    public Profile getProfile(String profileId) {
        // Only the loaded list is searched, case-insensitively. A null id never matches.
        ProfileListResponse curentProfileList = mProfilesInfo.get().profileListResponse;
        if (curentProfileList != null) {
            for (Profile profile : curentProfileList.profiles) {
                if (profile.profile_id.equalsIgnoreCase(profileId)) {
                    return copyProfile(profile);
                }
            }
        }

        return null;
    }

    /**
     * Retrieve account id of active profile
     *
     * @return account_id of the active profile or empty string
     */
    public String getActiveProfileAccountId() {
        Profile activeProfile = mProfilesInfo.get().activeProfile;
        return null != activeProfile ? activeProfile.account_id : "";
    }

    /**
     * Retrieve currently active accounts list of profiles
     *
     * @return List of currently active accounts profile or empty list if no profiles, anonymous state
     */
    public List<Profile> getLoadedProfiles() {

        List<Profile> profileList = null;
        final ProfileListResponse profileListResponse = mProfilesInfo.get().profileListResponse;
        if (profileListResponse != null) {
            profileList = profileListResponse.profiles;
        }

        if (StringUtils.isNullOrEmpty(profileList)) {
            // The returned empty list cannot be modified.
            return Collections.emptyList();
        }

        ArrayList<Profile> listCopy = new ArrayList<>(profileList.size());
        for (Profile profile : profileList) {
            listCopy.add(copyProfile(profile));
        }
        return listCopy;
    }

    /**
     * Retrieve last active profile id
     *
     * @return last active profile id if available otherwise empty string
     */
    public String getLastActiveProfileId() {
        // The first entry flagged active decides the result. If it is not in the loaded list, the
        // result is "". With nothing loaded, the stored id is returned unchecked.
        String lastActiveProfileId = "";

        List<Profile> currentLoadedProfileList = getLoadedProfiles();

        LocalProfiles localProfiles = Preferences.getInstance().getLocalProfiles();
        if (localProfiles != null && localProfiles.local_profiles.size() > 0) {

            for (LocalProfileData data : localProfiles.local_profiles) {
                if (data.is_active_profile) {

                    // Check this is in current logged in profile list
                    if (StringUtils.isNullOrEmpty(currentLoadedProfileList)) {
                        return data.profile_id;
                    } else {
                        boolean isValidProfile = false;
                        for (Profile profile : currentLoadedProfileList) {
                            if (data.profile_id.equalsIgnoreCase(profile.profile_id)) {
                                isValidProfile = true;
                                break;
                            }
                        }
                        //success
                        if(isValidProfile) {
                            return data.profile_id;
                        }
                    }
                    // Stops at the first active entry even if it was not valid.
                    break;
                }
            }
        }
        return lastActiveProfileId;
    }

    /**
     * Retrieve admin profile
     *
     * @return Deep copy of the admin profile or null if no profiles are loaded (anonymous state)
     */
    public Profile getAdminProfile() {
        ProfilesInfo profilesInfo = mProfilesInfo.get();
        // Null when there is no admin profile, because copyProfile passes null through.
        return copyProfile(findAdminProfile(profilesInfo.profileListResponse));
    }

    /**
     * @return the active profile's email.
     * Note: This can be an empty string.
     */
    public String getActiveProfileEmail() {
        Profile profile = mProfilesInfo.get().activeProfile;

        return profile != null ? profile.email : "";
    }

    /**
     * @return the profile's region
     * Note: This can be an empty string.
     */
    public String getActiveProfileRegion() {
        // When the override is set but no profile is active, an empty string is returned and the
        // extended properties are not consulted.
        String region = AppConfigOverrides.getStringOverride(AppStrings.pref_config_region_value);
        if (StringUtils.hasText(region)) {
            if (mProfilesInfo.get().activeProfile == null) {
                region = "";
            }
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "region from EasterEgg: {}", region);
            return region;
        }

        String regionExtendedProps = getExtendedProperty(EXT_REGION);
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "region from active profile : {}", regionExtendedProps);
        return regionExtendedProps;

    }

    /**
     * @return the active profile's postal code
     * Note: This can be an empty string.
     * First, look in the EasterEgg values for a test override.
     * If no override is found, return the Account Holder's postal code.
     */
    public String getAddressPostalCode() {
        // Same override rule as the region: it is honored only while a profile is active.
        String postalCode = AppConfigOverrides.getStringOverride(AppStrings.pref_blackout_postal_code);
        if (StringUtils.hasText(postalCode)) {
            if (mProfilesInfo.get().activeProfile == null) {
                postalCode = "";
            }
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "postal code from EasterEgg: {}", postalCode);
            return postalCode;
        }
        Profile activeProfile = mProfilesInfo.get().activeProfile;
        return activeProfile != null ? activeProfile.address_postal_code : "";
    }

    /**
     * @return the profile's EULA status
     */
    public boolean getActiveProfileEulaStatus() {
        Profile profile = mProfilesInfo.get().activeProfile;
        return profile != null ? Boolean.parseBoolean(profile.eula_accepted) : false;
    }

    /**
     * @return the active profile's ip extended property
     */
    public String getExtIp() {
        return getExtendedProperty(EXT_IP);
    }

    /**
     * @param profileSettings settings to apply
     * @return Completable that completes with success, error indication otherwise
     */
    public Completable setProfileSettings(final Map<String, Object> profileSettings) {
        // An empty map returns at once, with no log and no active-profile check.
        if (profileSettings.size() == 0) {
            return Completable.complete();
        }

        // Copied at call time, so later changes to the caller's map do not change what is sent.
        final Map<String, Object> listCopy = new HashMap<>(profileSettings);

        return Completable.defer((Func0<Completable>) () -> {

            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.INFO, "updating profile settings: {}", profileSettings);
            Profile activeProfile = mProfilesInfo.get().activeProfile;
            if (activeProfile == null) {
                throw new IllegalStateException("No active profile set");
            }
            String profileId = activeProfile.profile_id;

            // create Settings object
            Settings settings = new Settings();

            for (Map.Entry<String, Object> entry : listCopy.entrySet()) {
                final Object value = entry.getValue();
                // Only String or JSONObject values are accepted. A JSONObject is sent as its
                // toString text, and a null value fails this check.
                if (!(value instanceof String) && !(value instanceof JSONObject)) {
                    throw new IllegalArgumentException("Value " + value + " must be either String or JSONObject");
                }
                String entryValueString = value.toString();
                // RXJAVA-NULL-CHECK-SUPPRESS - Assume that String#getBytes does not return nulls
                byte[] entryValueEncoded = Base64.encode(entryValueString.getBytes(), Base64.DEFAULT);

                Setting setting = new Setting();
                setting.key = entry.getKey();
                setting.value = entryValueEncoded;
                settings.settings.add(setting);
            }

            // create Network Observable
            Observable<Void> postSettings = profileSettingsApi.postProfileSettings(profileId, loginController.getAuthController().getAuthToken(), settings);
            // RXJAVA-NULL-CHECK-SUPPRESS - Completable has already been null checked
            return Completable.fromObservable(postSettings);
        })
                .onErrorResumeNext(MobiErrorException.translateHttpExceptionCompleteable())
                .subscribeOn(serialOpScheduler);
    }

    /**
     * @param key key of the setting to update
     * @param settingsObj json object to become value
     * @return Completable that completes with success, error indication otherwise
     */
    public Completable setProfileSetting(final String key, JSONObject settingsObj) {
        return setProfileSetting(key, settingsObj.toString());
    }

    /**
     * @param key key of the setting to update
     * @param value value to set - will get encoded
     * @return Completable that completes with success, error indication otherwise
     */
    public Completable setProfileSetting(final String key, final String value) {
        return setProfileSettings(Collections.singletonMap(key, value));
    }

    /**
     * @param key the key of the setting to get
     * @return String representation of the requested setting or null if it does not exist
     */
    public Single<String> getStringProfileSetting(final String key) {
        return Single.defer(() -> {

            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.INFO, "getting profile setting for key {}", key);
            Profile activeProfile = mProfilesInfo.get().activeProfile;
            if (activeProfile == null) {
                throw new IllegalStateException("No active profile set");
            }
            String profileId = activeProfile.profile_id;

            // create Network Observable
            Observable<Settings> getSettings = profileSettingsApi.getProfileSettings(profileId, loginController.getAuthController().getAuthToken(), key);
            // Filter wanted entry into a String
            return getSettings.toSingle().map(settings -> {
                // The first entry with this key whose value decodes is returned. Entries that fail
                // to decode are skipped, and the result is null when none decode.
                for (Setting setting : settings.settings) {
                    if (setting.key.equals(key)) {
                        String decodedValue;
                        try {
                            byte[] decoded = Base64.decode(setting.value, Base64.DEFAULT);
                            decodedValue = new String(decoded, "UTF-8");
                            return decodedValue;
                        } catch (IllegalArgumentException | UnsupportedEncodingException ignore) {
                            // swallow
                        }
                    }
                }
                return null;
            });
        })
                .onErrorResumeNext(MobiErrorException.translateHttpExceptionSingle(String.class))
                .subscribeOn(serialOpScheduler);
    }

    /**
     * @return the active profile's region, or the configured default regions if it has none
     * Note: This can be an empty string.
     */
    private String getUserDMA() {
        String region = getActiveProfileRegion();

        if (!StringUtils.hasText(region)) {
            // The configured default_regions string is used whole as the region.
            region = mClientConfig.getString("default_regions");
        }
        return region;
    }

    /**
     * @return the current Geographical Zone ID
     * Note: This can be null if unable to fetch it
     */
    public String getZoneId() {
        // Null until the first fetch finishes, and an empty string after a failed fetch.
        return mZoneId;
    }

    /**
     * @return a sorted user region in alphabetical order
     */
    public String getSortedUserRegion() {
        return StringUtils.joinSorted(getListOfUserRegions());
    }

    /**
     * @return a user region defined in no particular order
     */
    public String getUserRegions() {
        return StringUtils.join(getListOfUserRegions());
    }

    /**
     * @return a user region defined in no particular order
     */
    private List<String> getListOfUserRegions() {
        // Default regions come first, then the profile region. A region present in both appears
        // twice.
        List<String> list = new ArrayList<>();
        // add default regions from config
        String defaultRegionsStr = mClientConfig.getString("default_regions");

        if (StringUtils.hasText(defaultRegionsStr)) {
            list.addAll(StringUtils.splitToList(defaultRegionsStr));
        }

        // add region from profile
        String regionFromProfile = getActiveProfileRegion();
        if (StringUtils.hasText(regionFromProfile)) {
            list.add(regionFromProfile);
        }

        return list;
    }

    /**
     * Check if InHome check is enabled, first in the overrides, then in the feature flags.
     *
     * @return true if InHome check is Enaled
     */
    public boolean isInHomeCheckEnabled() {

        //Check overrides first
        Boolean enabledInHomeCheck = AppConfigOverrides.InHomeOverrides.getEnabledInHomeCheck();
        // An override wins even when it is false.
        if (enabledInHomeCheck != null) {
            return enabledInHomeCheck;
        }

        return FeatureFlags.INSTANCE.getEnableInHomeCheck();
    }

    /**
     * If a profile is already loaded, extract extended property value
     *
     * @param propName a key for the extended property to be retrieved
     * @return a value of the extended property that matches propName
     */
    public String getExtendedProperty(String propName) {
        // Returns "" for no active profile, a missing key or a null value. The name match is
        // case-sensitive and the first match wins.
        String value = "";
        Profile currentProfile = mProfilesInfo.get().activeProfile;
        if (currentProfile != null) {
            for (ExtendedProperty property : currentProfile.extended_property) {
                if (propName.equals(property.name)) {
                    value = property.value != null ? property.value : "";
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Publish if user is in home or out of home
     *
     * @param inHome true if in home, false if out of home
     */
    public void publishInHomeStateChange(boolean inHome) {
        publishInHomeStateChange(inHome, false);
    }

    /**
     * Publish if user is in home or out of home with boolean flag
     *
     * @param inHome true if in home, false if out of home
     * @param isOverridden true if override the isUserInHome method
     */
    public void publishInHomeStateChangeWithOverride(boolean inHome, boolean isOverridden) {
        publishInHomeStateChange(inHome, isOverridden);
    }

    /**
     * The override flag only stores the value isUserInHome returns while the in-home override is
     * on. The value is published either way.
     */
    private void publishInHomeStateChange(boolean inHome, boolean isOverridden) {
        if (isOverridden) {
            // Static, so this state is shared by every ProfileManager instance.
            sOverriddenInHomeState = inHome;
        }
        inHomeChangeObservableValue.setValue(inHome);
    }

    /**
     * @return number of max profiles allowed on an account
     */
    public int getMaxNumberOfProfiles() {
        // The value is taken from the server's profile_stat, and it is 0 when no list is loaded.
        int maxProfiles = 0;
        ProfileListResponse curentProfileList = mProfilesInfo.get().profileListResponse;
        if (curentProfileList != null) {
            maxProfiles = curentProfileList.profile_stat.max;
        }
        return maxProfiles;
    }

    /**
     * @return number of registered profiles on an account
     */
    public int getNumberOfRegisteredProfiles() {
        int numOfRegisteredProfiles = 0;
        ProfileListResponse currentProfileList = mProfilesInfo.get().profileListResponse;
        if (currentProfileList != null) {
            numOfRegisteredProfiles = currentProfileList.profile_stat.registered;
        }
        return numOfRegisteredProfiles;
    }

    /**
     * @return number of remaining profile slots on an account
     */
    public int getNumberOfRemainingProfileSlots() {
        int numberOfRemainingProfiles = 0;
        ProfileListResponse currentProfileList = mProfilesInfo.get().profileListResponse;
        if (currentProfileList != null) {
            numberOfRemainingProfiles = currentProfileList.profile_stat.remaining;
        }
        return numberOfRemainingProfiles;
    }

    /**
     * @return number of loaded profiles
     */
    public int getProfileCount() {
        // Counts list entries, which can differ from profile_stat.registered.
        int profileCount = 0;
        ProfileListResponse currentProfileList = mProfilesInfo.get().profileListResponse;
        if (currentProfileList != null) {
            profileCount = currentProfileList.profiles.size();
        }
        return profileCount;
    }

    /**
     * Show Out of home user unable to access alert
     */
    public void showNoOutOfHomeRightAlert() {
        // Keeps a second alert from being built while one is visible. The flag is set by the show
        // listener.
        if (isOutOfHomeAlertVisible) {
            return;
        }

        BaseAlert.resetQueue();

        SimpleAlert.SimpleAlertBuilder alertBuilder = new SimpleAlert.SimpleAlertBuilder();
        alertBuilder.titleId = AppStrings.no_out_of_home_login_rights_title;
        alertBuilder.messageId = AppStrings.no_out_of_home_login_rights;

        alertBuilder.dismissed = true;
        alertBuilder.showListener = dialog -> isOutOfHomeAlertVisible = true;
        // Dismissing the alert closes the app, so an out-of-home user without rights cannot
        // continue.
        alertBuilder.dismissListener = (DialogInterface dialog) -> {
            isOutOfHomeAlertVisible = false;
            AppUtils.closeApp();
        };

        alertBuilder.showWithoutActivity();
    }

    /**
     * Updates the given profile on the server and reloads the profiles
     *
     * @param profile updated Profile
     * @return Updated Profile
     */
    public Single<Profile> updateProfile(Profile profile) {
        return Single
                .defer(() -> {
                    RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.INFO,
                            "Updating profile with id {}", profile.profile_id);
                    // The update is sent as the active profile, targeting the given profile's id.
                    Profile activeProfile =  mProfilesInfo.get().activeProfile;
                    if(activeProfile == null){
                        throw new IllegalArgumentException("No active profile");
                    }

                    return coreAPI.updateProfile(loginController.getAuthController().getAuthToken(),
                            activeProfile.profile_id, profile.profile_id, profile);
                })
                .flatMap(updatedProfile -> {
                    // Reloads so the stored list matches the server, then emits the server's
                    // updated profile.
                    return loadProfilesCompletable().andThen(Single.just(updatedProfile));
                })
                .onErrorResumeNext(MobiErrorException
                        .translateHttpExceptionSingle(Profile.class))
                .subscribeOn(serialOpScheduler);
    }

    /**
     * @param profile the profile to copy
     * @return a copy of the given profile, or null
     */
    private Profile copyProfile(Profile profile) {
        // Null in gives null out.
        return profile != null ? new Profile(profile) : null;
    }

    /**
     * Represents InitAndFetchProfilesTask task to load Profile
     */
    public static class InitAndFetchProfilesTask extends ContextTask {
        public final ProfileManager mProfileManager;
        /**
         * May be null. In that case the server's current profile becomes active.
         */
        public final String mSwitchedToProfileId;
        /**
         * Constructor
         *
         * @param context Application Context
         */
        public InitAndFetchProfilesTask(ProfileManager profileManager,Context context,
                                        String profileId) {
            super(context);
            mProfileManager = profileManager;
            mSwitchedToProfileId = profileId;
        }

        @Override
        public void execute() {
            Context context = getContext();
            MobiRestConnector restConnector = AppManager.coreManager.getRestConnector();
            // A settings service is created on every run, even when init is skipped.
            ProfileSettingsServiceV51Api profileSettingService = restConnector.getNewService(context, ProfileSettingsServiceV51Api.class);

            // This guard keeps repeated task runs from hitting the AssertionError in init.
            if (!mProfileManager.isInitialized) {
                mProfileManager.init(restConnector.getCoreServices(context), profileSettingService,((AppComponent.RestClientComponent) AppManager.component).getLoginController());
            }

            try {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "InitAndFetchProfilesTask: loading profiles");
                // Blocks this task's thread until the queued load finishes.
                CallAdapterUtilsKt.blockingAwait(mProfileManager.loadProfilesCompletable(mSwitchedToProfileId));
                // Out of home without v2, the task neither completes nor errors. The alert raised
                // during the load closes the app when dismissed.
                if (FeatureFlags.getEnableOutOfHome() || mProfileManager.isUserInHome()) {
                    taskComplete();
                }
            } catch (InterruptedException | ExecutionException e) {
                // getCause unwraps the ExecutionException so the logged error is the underlying
                // failure.
                ContentUtils.logApiError(e.getCause(), TAG, "loadProfiles");
                taskError(new Throwable("Error fetching profile", e.getCause()));
            }
        }

        @Override
        public boolean isCompleted() {
            // Always false.
            return false;
        }

    }

    /**
     * Initialize ProfileManager, this ensures we make sure that we are not initializing twice
     *
     * @param coreAPI services
     */
    public void init(CoreAPI coreAPI, ProfileSettingsServiceV51Api profileSettingsApi,LoginController loginController) {
        // A second call throws AssertionError, which is an Error, so catch blocks for Exception do
        // not catch it.
        if (isInitialized) {
            throw new AssertionError("trying to initialize profile manager twice");
        }
        this.coreAPI = coreAPI;
        this.profileSettingsApi = profileSettingsApi;
        this.loginController = loginController;
        // Logging out clears the loaded profiles in the same way as clearLoadedProfiles.
        loginController.registerListener(new LoginListener() {
            @Override
            public void onLoggedOut() {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.INFO, "clearing loaded profiles");
                Profile previousProfile = mProfilesInfo.getAndSet(new ProfilesInfo()).activeProfile;
                changedProfilePublisher.onNext(null);
                logActiveProfile(previousProfile, null);
            }
        });
        isInitialized = true;
    }

    private void logZoneIdError(Throwable throwable) {
        String logErrorStr;
        if (throwable != null) {
            logErrorStr = String.format("Error while fetching ZoneId: %s", throwable.getMessage());
        } else {
            logErrorStr = "Error while fetching ZoneId: return empty list";
        }

        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, logErrorStr);
    }

    /**
     * Get Client configured ProfileManager
     *
     * @deprecated Use (non-static) injected instance instead
     */
    @Deprecated
    public static ProfileManager getInstance() {
        // Static callers act on the instance held by AppManager.component.
        return ((AppComponent.RestClientComponent) AppManager.component).getProfileManager();
    }

}
