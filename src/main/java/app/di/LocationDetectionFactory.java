/*
 * Returns LocationDetectionManager.INSTANCE, so every consumer receives the same manager object.
 */
package app.di;

import app.track.model.StringUtils;
import com.symerex.client.connect.core.location.LocationDetectionManager;

import dagger.internal.Factory;

public final class LocationDetectionFactory implements Factory {
    public final AppServices module;

    public LocationDetectionFactory(AppServices appServices) {
        this.module = appServices;
    }

    @Override // dagger.internal.Factory, javax.inject.Provider
    public Object get() {
        // The module contributes nothing but this null check; when it is null, throw null raises a
        // NullPointerException.
        if (this.module != null) {
            LocationDetectionManager locationDetectionManager = LocationDetectionManager.INSTANCE;
            StringUtils.checkNotNull(locationDetectionManager, "Cannot return null from a non-@Nullable @Provides method");
            return locationDetectionManager;
        }
        throw null;
    }
}
