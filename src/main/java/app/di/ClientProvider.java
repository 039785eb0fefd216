/*
 * Obtains the IdmPlugin by invoking the function returned from the module's
 * getIdmPluginProvider(), so the plugin is fetched when the graph first asks for it;
 * AuthControllerProvider consumes it.
 */
package app.di;

import app.auth.IdmPlugin;
import app.track.model.StringUtils;

import dagger.internal.Factory;

public final class ClientProvider implements Factory {
    public final CredentialsProviders module;

    public ClientProvider(CredentialsProviders module) {
        this.module = module;
    }

    @Override
    public Object get() {
        IdmPlugin result = module.getIdmPluginProvider().invoke();
        StringUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
