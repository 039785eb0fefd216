/*
 * Builds a MobiRestConnector for the default and secure hosts, with the first trailing flag true
 * and the second false. get() resolves the settings, both caches and the auth controller,
 * validates them by name, and gathers both hosts. It then hands everything to
 * RestConnectorModule.createRestConnector. Only that flag pair separates it from the other hosted
 * connector factories.
 */
package app.di;

import app.cache.Cache;
import app.content.ServerConfig;
import app.track.model.StringUtils;
import app.util.TextBuilders;
import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.dependency.RestConnectorModule;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.MobiRestSettings;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class HostedSecureRestConnectorFactory implements Factory {
    public final RestConnectorModule connectorModule;
    public final Provider<MobiRestSettings> settingsProvider;
    public final Provider<Cache> clientCacheProvider;
    public final Provider<okhttp3.Cache> cacheProvider;
    public final Provider<AuthController> authControllerProvider;

    public HostedSecureRestConnectorFactory(RestConnectorModule restConnectorModule, Provider<MobiRestSettings> provider, Provider<Cache> provider2, Provider<okhttp3.Cache> provider3, Provider<AuthController> provider4) {
        this.connectorModule = restConnectorModule;
        this.settingsProvider = provider;
        this.clientCacheProvider = provider2;
        this.cacheProvider = provider3;
        this.authControllerProvider = provider4;
    }

    @Override // dagger.internal.Factory, javax.inject.Provider
    public Object get() {
        RestConnectorModule restConnectorModule = this.connectorModule;
        MobiRestSettings mobiRestSettings = this.settingsProvider.get();
        Cache cache = this.clientCacheProvider.get();
        okhttp3.Cache cache2 = this.cacheProvider.get();
        AuthController authController = this.authControllerProvider.get();
        // When the module is null, construction is skipped and throw null raises a
        // NullPointerException.
        if (restConnectorModule != null) {
            TextBuilders.checkArgs(mobiRestSettings, "restSettings", cache, "clientCache", cache2, "cache", authController, "authController");
            // The host order is default host first and secure host second, as in the sibling
            // factories.
            String[] strArr = new String[2];
            String host = ServerConfig.getDefaultHost();
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(host, "Host.getHost()");
            strArr[0] = host;
            String secureHost = ServerConfig.getSecureHost();
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(secureHost, "Host.getSecureHost()");
            strArr[1] = secureHost;
            // true, false differs from the SecureCached variant's true, true only in the final
            // flag.
            MobiRestConnector createRestConnector = restConnectorModule.createRestConnector(mobiRestSettings, cache, cache2, strArr, authController, true, false);
            StringUtils.checkNotNull(createRestConnector, "Cannot return null from a non-@Nullable @Provides method");
            return createRestConnector;
        }
        throw null;
    }
}
