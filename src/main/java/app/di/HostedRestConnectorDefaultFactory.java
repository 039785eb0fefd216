package app.di;

import app.track.model.StringUtils;
import com.symerex.client.connect.core.dependency.RestConnectorModule;
import com.symerex.client.rest.MobiRestConnector;

import dagger.internal.Factory;

/**
 * Builds a plain connector (no cache, no interceptors) on the module's "httpSettings": https on
 * the secure host, or http on port 80 when the LMAO override for non-protected calls is set.
 */
public final class HostedRestConnectorDefaultFactory implements Factory {
    public final RestConnectorModule connectorModule;

    public HostedRestConnectorDefaultFactory(RestConnectorModule restConnectorModule) {
        this.connectorModule = restConnectorModule;
    }

    @Override // dagger.internal.Factory, javax.inject.Provider
    public Object get() {
        RestConnectorModule restConnectorModule = this.connectorModule;
        if (restConnectorModule != null) {
            MobiRestConnector mobiRestConnector = new MobiRestConnector(restConnectorModule.provideHttpSettings());
            StringUtils.checkNotNull(mobiRestConnector, "Cannot return null from a non-@Nullable @Provides method");
            return mobiRestConnector;
        }
        // Null module: throw null raises NullPointerException.
        throw null;
    }
}
