/*
 * Builds HTTPS MobiRestSettings for the secure server host through the connector module's
 * createSettings.
 */
package app.di;

import app.content.ServerConfig;
import app.track.model.StringUtils;
import com.symerex.client.connect.core.dependency.RestConnectorModule;
import com.symerex.client.rest.MobiRestSettings;

import dagger.internal.Factory;

public final class SecureRestSettingsFactory implements Factory {
    public final RestConnectorModule connectorModule;

    public SecureRestSettingsFactory(RestConnectorModule restConnectorModule) {
        this.connectorModule = restConnectorModule;
    }

    @Override // dagger.internal.Factory, javax.inject.Provider
    public Object get() {
        RestConnectorModule restConnectorModule = this.connectorModule;
        if (restConnectorModule != null) {
            // The host is read from ServerConfig on every call rather than stored in the factory,
            // and a null value fails the Kotlin expression check that follows.
            String secureHost = ServerConfig.getSecureHost();
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(secureHost, "Host.getSecureHost()");
            // This uses scheme "https" and port 443; HttpRestConnectorFactory uses the same host
            // with "http" and 80.
            MobiRestSettings createSettings = restConnectorModule.createSettings("https", secureHost, 443);
            StringUtils.checkNotNull(createSettings, "Cannot return null from a non-@Nullable @Provides method");
            return createSettings;
        }
        throw null;
    }
}
