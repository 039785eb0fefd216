/*
 * Factory that creates a LocalNowAPI service through the injected MobiRestConnector and context,
 * then wraps it in a new LocalNowConfig.
 */
package app.di;

import android.content.Context;

import com.symerex.client.connect.core.media.localnow.LocalNowAPI;
import com.symerex.client.rest.MobiRestConnector;

import app.localnow.session.LocalNowConfig;
import app.track.model.StringUtils;

import javax.inject.Provider;

public final class LocalNowRepositoryProvider implements dagger.internal.Factory {

    public final AppContextHolder module;

    public final Provider<MobiRestConnector> restConnectorProvider;
    public final Provider<Context> contextProvider;

    public LocalNowRepositoryProvider(AppContextHolder module, Provider<MobiRestConnector> restConnectorProvider, Provider<Context> contextProvider) {
        this.module = module;
        this.restConnectorProvider = restConnectorProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        MobiRestConnector restConnector = restConnectorProvider.get();
        // Although the module is an AppContextHolder, this factory takes its context from an
        // injected Provider<Context>.
        Context context = contextProvider.get();
        // getNewService is given the interface class, and its result is the only input that
        // LocalNowConfig receives.
        LocalNowAPI newService = restConnector.getNewService(context, LocalNowAPI.class);
        LocalNowConfig localNowConfig = new LocalNowConfig(newService);
        StringUtils.checkNotNull(localNowConfig, "Cannot return null from a non-@Nullable @Provides method");
        return localNowConfig;
    }
}
