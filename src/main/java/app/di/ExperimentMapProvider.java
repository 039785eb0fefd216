/*
 * Factory that creates an ExperimentRegistry holding a single entry: the ClientConfigAbProvider
 * from the injected provider, stored under its own name.
 */
package app.di;

import app.experiments.ExperimentProvider;
import app.experiments.ExperimentRegistry;
import app.experiments.variant.ClientConfigAbProvider;
import app.track.model.StringUtils;

import javax.inject.Provider;

public final class ExperimentMapProvider implements dagger.internal.Factory {

    public final AppConfig module;
    public final Provider<ClientConfigAbProvider> experimentProvider;

    public ExperimentMapProvider(AppConfig module, Provider<ClientConfigAbProvider> experimentProvider) {
      this.module = module;
      this.experimentProvider = experimentProvider;
    }

    @Override
    public Object get() {
        // The ClientConfigAbProvider is held through its ExperimentProvider type, which is what
        // the registry map stores.
        ExperimentProvider provider = experimentProvider.get();
        // A new registry is built on each get call, so entries put into one instance are not seen
        // in another.
        ExperimentRegistry registry = new ExperimentRegistry();
        // The key is the provider's own name, so lookups must use getName and not the class name.
        registry.experimentsById.put(provider.getName(), provider);
        StringUtils.checkNotNull(registry, "Cannot return null from a non-@Nullable @Provides method");
        return registry;
    }
}
