/*
 * Factory that creates an OkHttp disk cache in a named folder under the app's cache directory.
 */
package app.di;

import android.content.Context;

import com.symerex.client.connect.core.dependency.RestConnectorModule;

import app.track.model.StringUtils;

import java.io.File;

import javax.inject.Provider;

public final class CacheProvider implements dagger.internal.Factory {

    public final RestConnectorModule module;
    public final Provider<Context> contextProvider;

    public CacheProvider(RestConnectorModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        Context context = contextProvider.get();
        File file = new File(context.getCacheDir(), "symerex_http_cache");
        // 31457280 bytes is 30 × 1024 × 1024, a 30 MiB cap on the cache size. Each call creates a
        // new Cache object over the same directory.
        okhttp3.Cache cache = new okhttp3.Cache(file, 31457280);
        StringUtils.checkNotNull(cache, "Cannot return null from a non-@Nullable @Provides method");
        return cache;
    }
}
