/*
 * Creates an IPChecker on every call from the injected AuthController and the NetworkManager
 * returned by its static getInstance().
 */
package app.di;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.login.IPChecker;
import com.symerex.client.connect.core.util.NetworkManager;
import app.track.model.StringUtils;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class IpCheckerFactory implements Factory {
    public final AppServices module;
    public final Provider<AuthController> authControllerProvider;

    public IpCheckerFactory(AppServices appServices, Provider<AuthController> provider) {
        this.module = appServices;
        this.authControllerProvider = provider;
    }

    @Override // dagger.internal.Factory, javax.inject.Provider
    public Object get() {
        AppServices appServices = this.module;
        // The auth controller is resolved before the module check, then Kotlin's
        // checkParameterIsNotNull throws on null, naming "authController".
        AuthController authController = this.authControllerProvider.get();
        if (appServices != null) {
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(authController, "authController");
            // NetworkManager is not injected; the static instance is taken as it is at
            // construction time.
            IPChecker iPChecker = new IPChecker(authController, NetworkManager.getInstance());
            StringUtils.checkNotNull(iPChecker, "Cannot return null from a non-@Nullable @Provides method");
            return iPChecker;
        }
        throw null;
    }
}
