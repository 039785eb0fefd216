package app.di;

import app.track.model.StringUtils;
import com.symerex.client.connect.core.dependency.RestConnectorModule;
import com.symerex.client.rest.MobiRestSettings;
import com.symerex.client.rest.MobiRestURL;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates a new MobiRestURL around the injected MobiRestSettings on each call, in the same way as
 * RestUrlFactory. The RestConnectorModule is checked for null but otherwise unused.
 */
public final class RestUrlProviderFactory implements Factory {
    public final RestConnectorModule connectorModule;
    public final Provider<MobiRestSettings> settingsProvider;

    public RestUrlProviderFactory(RestConnectorModule restConnectorModule, Provider<MobiRestSettings> provider) {
        this.connectorModule = restConnectorModule;
        this.settingsProvider = provider;
    }

    @Override // dagger.internal.Factory, javax.inject.Provider
    public Object get() {
        RestConnectorModule restConnectorModule = this.connectorModule;
        MobiRestSettings mobiRestSettings = this.settingsProvider.get();
        // A null module skips construction and throw null raises a NullPointerException, after the
        // settings provider has already run.
        if (restConnectorModule != null) {
            // Kotlin's checkParameterIsNotNull throws on null settings and names
            // "mobiRestSettings".
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(mobiRestSettings, "mobiRestSettings");
            MobiRestURL mobiRestURL = new MobiRestURL(mobiRestSettings);
            StringUtils.checkNotNull(mobiRestURL, "Cannot return null from a non-@Nullable @Provides method");
            return mobiRestURL;
        }
        throw null;
    }
}
