/*
 * Creates a separate DeviceInfo from the module's application context on each call.
 */
package app.di;

import app.content.DeviceInfo;
import app.track.model.StringUtils;

import dagger.internal.Factory;

public final class DeviceInfoFactory implements Factory {
    public final AppServices module;

    public DeviceInfoFactory(AppServices appServices) {
        this.module = appServices;
    }

    @Override // dagger.internal.Factory, javax.inject.Provider
    public Object get() {
        // The module is dereferenced directly, so a null module fails on this line with a
        // NullPointerException instead of reaching a throw null.
        DeviceInfo deviceInfo = new DeviceInfo(this.module.appContext);
        StringUtils.checkNotNull(deviceInfo, "Cannot return null from a non-@Nullable @Provides method");
        return deviceInfo;
    }
}
