/*
 * Wraps the injected MobiRestSettings in a new MobiRestURL on every call, with the module used
 * only as a null guard. RestUrlProviderFactory performs the identical construction.
 */
package app.di;

import app.track.model.StringUtils;
import com.symerex.client.connect.core.dependency.RestConnectorModule;
import com.symerex.client.rest.MobiRestSettings;
import com.symerex.client.rest.MobiRestURL;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class RestUrlFactory implements Factory {
    public final RestConnectorModule connectorModule;
    public final Provider<MobiRestSettings> settingsProvider;

    public RestUrlFactory(RestConnectorModule restConnectorModule, Provider<MobiRestSettings> provider) {
        this.connectorModule = restConnectorModule;
        this.settingsProvider = provider;
    }

    @Override // dagger.internal.Factory, javax.inject.Provider
    public Object get() {
        RestConnectorModule restConnectorModule = this.connectorModule;
        // Settings are resolved before the module check, so the settings provider runs even when
        // the call ends in throw null.
        MobiRestSettings mobiRestSettings = this.settingsProvider.get();
        if (restConnectorModule != null) {
            // A null settings value fails Kotlin's parameter check, which names
            // "mobiRestSettings", before the URL is built.
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(mobiRestSettings, "mobiRestSettings");
            MobiRestURL mobiRestURL = new MobiRestURL(mobiRestSettings);
            StringUtils.checkNotNull(mobiRestURL, "Cannot return null from a non-@Nullable @Provides method");
            return mobiRestURL;
        }
        throw null;
    }
}
