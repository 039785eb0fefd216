/*
 * Builds a MobiRestConnector directly from plain-HTTP settings for the secure host, bypassing
 * createRestConnector and therefore any cache or auth controller.
 */
package app.di;

import app.content.ServerConfig;
import app.track.model.StringUtils;
import com.symerex.client.connect.core.dependency.RestConnectorModule;
import com.symerex.client.rest.MobiRestConnector;

import dagger.internal.Factory;

public final class HttpRestConnectorFactory implements Factory {
    public final RestConnectorModule connectorModule;

    public HttpRestConnectorFactory(RestConnectorModule restConnectorModule) {
        this.connectorModule = restConnectorModule;
    }

    @Override // dagger.internal.Factory, javax.inject.Provider
    public Object get() {
        RestConnectorModule restConnectorModule = this.connectorModule;
        if (restConnectorModule != null) {
            String secureHost = ServerConfig.getSecureHost();
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(secureHost, "Host.getSecureHost()");
            // This pairs the secure host with scheme "http" and port 80, whereas
            // SecureRestSettingsFactory pairs it with "https" and 443.
            MobiRestConnector mobiRestConnector = new MobiRestConnector(restConnectorModule.createSettings("http", secureHost, 80));
            StringUtils.checkNotNull(mobiRestConnector, "Cannot return null from a non-@Nullable @Provides method");
            return mobiRestConnector;
        }
        throw null;
    }
}
