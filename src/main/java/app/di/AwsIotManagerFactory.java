/*
 * Builds a new AwsIotManager from the module's appContext each time get() runs; AppComponent wraps
 * it in DoubleCheck so the graph holds one manager, and a null module fails with
 * NullPointerException on the field access.
 */
package app.di;

import com.symerex.client.connect.core.pusher.AwsIotManager;

import app.track.model.StringUtils;

import dagger.internal.Factory;

public final class AwsIotManagerFactory implements Factory {
    public final AppServices module;

    public AwsIotManagerFactory(AppServices module) {
        this.module = module;
    }

    @Override
    public Object get() {
        AppServices instance = module;
        AwsIotManager result = new AwsIotManager(instance.appContext);
        StringUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
