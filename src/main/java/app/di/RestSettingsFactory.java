/*
 * Returns whatever MobiRestSettings the connector module's provideHttpSettings() yields; the
 * hosted connector factories and both URL factories consume MobiRestSettings.
 */
package app.di;

import app.track.model.StringUtils;
import com.symerex.client.connect.core.dependency.RestConnectorModule;
import com.symerex.client.rest.MobiRestSettings;

import dagger.internal.Factory;

public final class RestSettingsFactory implements Factory {
    public final RestConnectorModule connectorModule;

    public RestSettingsFactory(RestConnectorModule restConnectorModule) {
        this.connectorModule = restConnectorModule;
    }

    @Override // dagger.internal.Factory, javax.inject.Provider
    public Object get() {
        // There is no separate module null check here, so a null module fails on this call with a
        // NullPointerException.
        MobiRestSettings provideHttpSettings = this.connectorModule.provideHttpSettings();
        StringUtils.checkNotNull(provideHttpSettings, "Cannot return null from a non-@Nullable @Provides method");
        return provideHttpSettings;
    }
}
