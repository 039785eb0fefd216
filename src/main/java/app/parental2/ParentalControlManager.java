/*
 * Changes and checks the parental pin and the parental-control switch for the active profile. Each
 * operation first resolves the active profile id, throwing IllegalStateException when there is
 * none. It then calls CoreAPI or the identity API with the auth controller's bearer token.
 * toggleParentalControl also writes the new state into the locally held profile and saves it
 * through ProfileManager after the server update. validatePin turns the token response into a yes
 * or no answer on the io scheduler.
 */
package app.parental2;

import android.content.Context;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.MobiErrorException;
import com.symerex.client.rest.data.ParentalControl;
import com.symerex.client.rest.data.Profile;
import com.symerex.client.rest.data.UpdatePinPostData;
import com.symerex.platform.identity.dto.Token;
import com.symerex.platform.identity.dto.TokensRequest;
import com.symerex.platform.identity.rest.AuthManagerServiceApi;

import app.di.AppComponent;
import app.track.model.StringUtils;

import rx.Completable;
import rx.Single;
import rx.schedulers.Schedulers;

/**
 * Controls Parental Pin. Enable/disable and sets pin.
 */
public class ParentalControlManager {

    public final ProfileManager profileManager;
    public final CoreAPI coreApi;
    public final AuthManagerServiceApi authManagerApi;
    public final AuthController authController;

    public final Context context;

    public ParentalControlManager(Context context, CoreAPI coreApi, AuthManagerServiceApi authManagerApi,
                                  AuthController authController, ProfileManager profileManager) {
        this.context = context;
        this.coreApi = coreApi;
        this.authManagerApi = authManagerApi;
        this.authController = authController;
        this.profileManager = profileManager;
    }

    /**
     * Builds a manager on the app component: its context, profile manager and auth controller,
     * the CoreAPI of its REST connector and the identity API of the auth configuration.
     */
    public static ParentalControlManager create() {
        AppComponent.RestClientComponent component = AppManager.component;
        AuthController authController = component.getAuthController();
        return new ParentalControlManager(component.getContext(),
                component.getRestConnector().getCoreServices(component.getContext()),
                authController.getConfiguration().getAuthApiGetter().invoke(),
                authController, component.getProfileManager());
    }

    public Completable updatePin(String pin) {
        // Read when this method is called, not on subscribe, so a missing profile throws here
        // rather than failing the returned Completable.
        String profileId = getActiveProfileId();

        UpdatePinPostData pinPostData = new UpdatePinPostData();
        pinPostData.pin = pin;

        Single<Boolean> result = coreApi.updateAccountPin(authController.getBearerToken(), profileId, pinPostData);

        // Only completion or error is kept; the Boolean the API returns is discarded.
        return Completable.fromSingle(result);
    }

    public Completable toggleParentalControl() {
        final String profileId = getActiveProfileId();

        ParentalControl postData = new ParentalControl();
        // Posts the opposite of the current local state: both TV and movie flags as the strings
        // "true" or "false", plus the boolean enabled.
        if (isParentalControlEnabled()) {
            postData.parental_control_tv = "false";
            postData.parental_control_movie = "false";
            postData.enabled = false;
        } else {
            postData.parental_control_tv = "true";
            postData.parental_control_movie = "true";
            postData.enabled = true;
        }

        Completable updateCoreServices = coreApi.updateParentalControl(authController.getBearerToken(), profileId, postData);

        Profile activeProfile = profileManager.getActiveProfile();
        if (activeProfile==null) {
            throw new IllegalStateException("No active profile");
        }
        // The local profile changes as soon as this method runs, before the returned Completable
        // is subscribed; pin_enabled is set true whether enabling or disabling.
        activeProfile.account.pin_enabled = true;
        activeProfile.account.parental_control_enabled = postData.enabled;
        Single<Profile> updateProfilePrefs = profileManager.updateProfile(activeProfile);

        // andThen subscribes the profile save only after the server update completes, so a server
        // error skips it.
        return updateCoreServices.andThen(Completable.fromSingle(updateProfilePrefs));
    }

    public boolean isParentalControlEnabled() {
        // Returns false when there is no active profile.
        return (profileManager.getActiveProfile() != null) && profileManager.getActiveProfile().account.parental_control_enabled;
    }

    public final String getActiveProfileId() {
        String profileId = profileManager.getActiveProfileId();
        // Covers ids that StringUtils.isEmpty treats as empty, including null.
        if (StringUtils.isEmpty(profileId)) {
            throw new IllegalStateException("No active profile");
        }
        return profileId;
    }

    public Single<Boolean> validatePin(String pin) {
        // defer moves the profile lookup and request building to subscription time, so a missing
        // profile arrives as an error on the Single instead of a throw from this call.
        return Single.defer(() -> {
            String profileId = getActiveProfileId();

            TokensRequest postData = new TokensRequest();
            postData.pin = pin;
            postData.accessToken = authController.getAccessTokenString();
            postData.deviceId = StringUtils.getAndroidId(context);

            // Errors go through MobiErrorException.translateHttpExceptionSingle for Token. A token
            // then counts as valid only when both its access and refresh tokens are non-empty, and
            // subscribeOn(io) runs the deferred block and request off the caller's thread.
            return authManagerApi.validatePin(profileId, authController.getBearerToken(), postData).toSingle();
        }).onErrorResumeNext(MobiErrorException.translateHttpExceptionSingle(Token.class))
                .flatMap(token -> StringUtils.isNotEmpty(token.accessToken) && StringUtils.isNotEmpty(token.refreshToken) ?
                        Single.just(true) : Single.just(false))
                .subscribeOn(Schedulers.io());
    }
}
