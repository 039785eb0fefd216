/*
 * Builds a fresh app.base.DeviceInfo, a different type from the app.content.DeviceInfo served by
 * clientSessionProvider, after throwing NullPointerException if no module was supplied.
 */
package app.di;

import app.base.DeviceInfo;
import app.track.model.StringUtils;

import dagger.internal.Factory;

public final class DefaultModuleFactory implements Factory {
    public final AppServices module;

    public DefaultModuleFactory(AppServices module) {
        this.module = module;
    }

    @Override
    public Object get() {
        if (module == null) {
            throw null;
        }
        DeviceInfo result = new DeviceInfo();
        StringUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
