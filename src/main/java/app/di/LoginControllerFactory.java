/*
 * Creates the LoginController through AppLoginConfigKt.createLoginController, combining four graph
 * objects with the VendingManager singleton and the user credentials prompter from the credentials
 * module. AppComponent builds it after the auth controller, profile manager, session state and
 * dictionary providers, because this factory reads all four.
 */
package app.di;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.login.AppLoginConfigKt;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.vending.VendingManager;

import app.content.dictionary.Dictionary;
import app.device.session.SessionState;
import app.track.model.StringUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlin.jvm.internal.Intrinsics;

public final class LoginControllerFactory implements Factory {
    public final CredentialsProviders module;
    public final Provider<AuthController> authControllerProvider;
    public final Provider<ProfileManager> profileManagerProvider;
    public final Provider<SessionState> deviceManagerProvider;
    public final Provider<Dictionary> clientDictionaryProvider;

    public LoginControllerFactory(CredentialsProviders module, Provider<AuthController> authControllerProvider, Provider<ProfileManager> profileManagerProvider, Provider<SessionState> deviceManagerProvider, Provider<Dictionary> clientDictionaryProvider) {
        this.module = module;
        this.authControllerProvider = authControllerProvider;
        this.profileManagerProvider = profileManagerProvider;
        this.deviceManagerProvider = deviceManagerProvider;
        this.clientDictionaryProvider = clientDictionaryProvider;
    }

    @Override
    public Object get() {
        CredentialsProviders instance = module;
        // Resolving these providers can build their objects here on the first request, and this
        // happens before the module null check.
        AuthController authController = authControllerProvider.get();
        ProfileManager profileManager = profileManagerProvider.get();
        SessionState deviceManager = deviceManagerProvider.get();
        Dictionary clientDictionary = clientDictionaryProvider.get();
        if (instance == null) {
            throw null;
        }
        Intrinsics.checkParameterIsNotNull(authController, "authController");
        Intrinsics.checkParameterIsNotNull(profileManager, "profileManager");
        Intrinsics.checkParameterIsNotNull(deviceManager, "deviceManager");
        Intrinsics.checkParameterIsNotNull(clientDictionary, "clientDictionary");
        // The VendingManager is taken from its static getInstance() rather than from the graph,
        // and is null-checked because a Java call may return null.
        VendingManager vendingManagerInstance = VendingManager.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(vendingManagerInstance, "VendingManager.getInstance()");
        // The credentials prompter is read from the module at this call, only after every graph
        // dependency has passed its null check.
        LoginController result = AppLoginConfigKt.createLoginController(authController, profileManager, vendingManagerInstance, deviceManager, clientDictionary, instance.getUserCredentialsPrompter());
        StringUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
