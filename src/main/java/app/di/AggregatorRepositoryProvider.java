/*
 * Factory that builds a new TileRepositorySelector on each get call. It uses the module's context
 * and an AggregatorAPI service created by the injected MobiRestConnector.
 */
package app.di;

import android.content.Context;

import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI;
import com.symerex.client.rest.MobiRestConnector;

import app.aggregator.tiles2.TileRepositorySelector;
import app.track.model.StringUtils;

import javax.inject.Provider;

public final class AggregatorRepositoryProvider implements dagger.internal.Factory {

    public final AppContextHolder module;

    public final Provider<MobiRestConnector> restConnectorProvider;

    public AggregatorRepositoryProvider(AppContextHolder module, Provider<MobiRestConnector> restConnectorProvider) {
      this.module = module;
      this.restConnectorProvider = restConnectorProvider;
    }

    @Override
    public Object get() {
        MobiRestConnector restConnector = restConnectorProvider.get();
        // The context comes from the AppContextHolder module's field, not from an injected
        // Provider<Context>.
        Context context = module.context;
        TileRepositorySelector selector = new TileRepositorySelector(context, restConnector.getNewService(context, AggregatorAPI.class));
        StringUtils.checkNotNull(selector, "Cannot return null from a non-@Nullable @Provides method");
        return selector;
    }
}
