/*
 * Builds the ObjectboxClientCache that AppComponent serves as settingsProvider, configured with a
 * period read from the module's metadataCache rather than through clientConfigProvider.
 */
package app.di;

import android.content.Context;

import com.symerex.client.cache.ObjectboxClientCache;

import app.track.model.StringUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlin.jvm.internal.Intrinsics;

public final class ObjectboxCacheFactory implements Factory {
    public final AppServices module;
    public final Provider<Context> contextProvider;

    public ObjectboxCacheFactory(AppServices module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        AppServices instance = module;
        Context context = contextProvider.get();
        if (instance == null) {
            throw null;
        }
        Intrinsics.checkParameterIsNotNull(context, "context");
        // cache period in seconds, read from the client configuration
        int cachePeriodSecs = instance.metadataCache.getInt("fail_open_api_cache_period_secs");
        Intrinsics.checkParameterIsNotNull(context, "context");
        ObjectboxClientCache result = new ObjectboxClientCache(context, cachePeriodSecs);
        StringUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
