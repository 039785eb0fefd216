/*
 * Factory that reads a context, an IdmPlugin and a ProfileManager from their providers. It hands
 * them to AppLoginConfigKt.createAuthController to obtain the AuthController it returns.
 */
package app.di;

import android.content.Context;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.login.AppLoginConfigKt;
import com.symerex.client.connect.core.login.ProfileManager;

import app.auth.IdmPlugin;
import app.track.model.StringUtils;

import javax.inject.Provider;

public final class AuthControllerProvider implements dagger.internal.Factory {

    public final CredentialsProviders module;

    public final Provider<Context> contextProvider;
    public final Provider<IdmPlugin> idmPluginProvider;
    public final Provider<ProfileManager> profileManagerProvider;

    public AuthControllerProvider(CredentialsProviders module, Provider<Context> contextProvider, Provider<IdmPlugin> idmPluginProvider, Provider<ProfileManager> profileManagerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.idmPluginProvider = idmPluginProvider;
        this.profileManagerProvider = profileManagerProvider;
    }

    @Override
    public Object get() {
        // Each get call reads all three providers afresh before building, so the controller gets
        // whatever those bindings supply at that moment.
        Context context = contextProvider.get();
        IdmPlugin idmPlugin = idmPluginProvider.get();
        ProfileManager profileManager = profileManagerProvider.get();
        // The argument order is context, profile manager, then IDM plugin, which differs from the
        // order the providers are read above.
        AuthController authController = AppLoginConfigKt.createAuthController(context, profileManager, idmPlugin);
        StringUtils.checkNotNull(authController, "Cannot return null from a non-@Nullable @Provides method");
        return authController;
    }
}
