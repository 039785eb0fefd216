/*
 * Factory that builds a ClientConfigAbProvider around the injected LoginController. When A/B test
 * overrides are stored for the context, it replaces the provider's variant selector with an
 * OverrideVariantSelector over those overrides.
 */
package app.di;

import android.content.Context;

import com.symerex.client.connect.core.login.LoginController;

import d.a.a.a.b.abtesting.AbTestOverrides;
import app.experiments.variant.ClientConfigAbProvider;
import app.experiments.variant.OverrideVariantSelector;
import app.track.model.StringUtils;

import javax.inject.Provider;

import org.json.JSONObject;

public final class ClientConfigExperimentProvider implements dagger.internal.Factory {

    public final AppConfig module;
    public final Provider<Context> contextProvider;
    public final Provider<LoginController> loginControllerProvider;

    public ClientConfigExperimentProvider(AppConfig module, Provider<Context> contextProvider, Provider<LoginController> loginControllerProvider) {
      this.module = module;
      this.contextProvider = contextProvider;
      this.loginControllerProvider = loginControllerProvider;
    }

    @Override
    public Object get() {
        Context context = contextProvider.get();
        LoginController loginController = loginControllerProvider.get();
        ClientConfigAbProvider provider = new ClientConfigAbProvider(loginController);
        JSONObject overrides = AbTestOverrides.INSTANCE.loadAbTestOverride(context);
        // Overrides apply only when loadAbTestOverride returns a non-null object with at least one
        // key; a null or empty object keeps the provider's own selector.
        if (overrides != null && overrides.length() > 0) {
            provider.selector = new OverrideVariantSelector(overrides);
        }
        StringUtils.checkNotNull(provider, "Cannot return null from a non-@Nullable @Provides method");
        return provider;
    }
}
