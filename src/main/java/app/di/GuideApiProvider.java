/*
 * Factory that obtains the GuideAPI service from the injected MobiRestConnector, passing it the
 * injected context.
 */
package app.di;

import android.content.Context;

import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.MobiRestConnector;

import app.track.model.StringUtils;

import javax.inject.Provider;

public final class GuideApiProvider implements dagger.internal.Factory {

    public final ModuleConfig module;

    public final Provider<Context> contextProvider;
    public final Provider<MobiRestConnector> restConnectorProvider;

    public GuideApiProvider(ModuleConfig module, Provider<Context> contextProvider, Provider<MobiRestConnector> restConnectorProvider) {
      this.module = module;
      this.contextProvider = contextProvider;
      this.restConnectorProvider = restConnectorProvider;
    }

    @Override
    public Object get() {
        Context context = contextProvider.get();
        MobiRestConnector restConnector = restConnectorProvider.get();
        // Whether a new service comes back on each call is up to getGuideServices; this factory
        // keeps no copy of its own.
        GuideAPI guideServices = restConnector.getGuideServices(context);
        StringUtils.checkNotNull(guideServices, "Cannot return null from a non-@Nullable @Provides method");
        return guideServices;
    }
}
