/*
 * Returns a separate StateHolder on each call; the RestConnectorModule is held only for a null
 * check, and none of its methods are called.
 */
package app.di;

import app.track.model.StringUtils;
import com.symerex.client.connect.core.dependency.RestConnectorModule;

import dagger.internal.Factory;

/**
 * This factory declares its type argument as Object, matching the return type of get().
 */
public final class PlainObjectFactory implements Factory<Object> {
    public final RestConnectorModule connectorModule;

    public PlainObjectFactory(RestConnectorModule restConnectorModule) {
        this.connectorModule = restConnectorModule;
    }

    @Override // dagger.internal.Factory, javax.inject.Provider
    public Object get() {
        RestConnectorModule restConnectorModule = this.connectorModule;
        // A null connector module reaches throw null, which raises a NullPointerException.
        if (restConnectorModule != null) {
            StateHolder playModifier = new StateHolder();
            StringUtils.checkNotNull(playModifier, "Cannot return null from a non-@Nullable @Provides method");
            return playModifier;
        }
        throw null;
    }
}
