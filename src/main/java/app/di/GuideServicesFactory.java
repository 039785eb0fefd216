/*
 * Supplies the guide services API: get() asks the injected MobiRestConnector for
 * getGuideServices(context) and returns that object, and AppComponent feeds it the hosted secure
 * connector with cache.
 */
package app.di;

import android.content.Context;

import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.MobiRestConnector;

import app.track.model.StringUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlin.jvm.internal.Intrinsics;

public final class GuideServicesFactory implements Factory {
    public final ModuleConfig module;
    public final Provider<Context> contextProvider;
    public final Provider<MobiRestConnector> restConnectorProvider;

    public GuideServicesFactory(ModuleConfig module, Provider<Context> contextProvider, Provider<MobiRestConnector> restConnectorProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.restConnectorProvider = restConnectorProvider;
    }

    @Override
    public Object get() {
        ModuleConfig instance = module;
        // The context and connector are resolved before the module null check, so the connector is
        // built even when the module is missing.
        Context context = contextProvider.get();
        MobiRestConnector restConnector = restConnectorProvider.get();
        if (instance == null) {
            throw null;
        }
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(restConnector, "restConnector");
        GuideAPI result = restConnector.getGuideServices(context);
        // The result comes from a Java call, so Intrinsics rejects a null return here with a
        // message naming the expression.
        Intrinsics.checkExpressionValueIsNotNull(result, "restConnector.getGuideServices(context)");
        StringUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
