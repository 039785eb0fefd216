/*
 * Hands out the module's existing metadataCache as the ClientConfig instead of building one, so
 * every consumer shares the object that ObjectboxCacheFactory also reads its cache period from.
 */
package app.di;

import app.clientconfig.ClientConfigManager;
import app.track.model.StringUtils;

import dagger.internal.Factory;

public final class ClientConfigFactory implements Factory {
    public final AppServices module;

    public ClientConfigFactory(AppServices module) {
        this.module = module;
    }

    @Override
    public Object get() {
        ClientConfigManager result = module.metadataCache;
        StringUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
