/*
 * Creates a new LocationChecker from the injected Context on each call; ConnectedServiceFactory
 * consumes a LocationChecker when it builds its IpLocationManager.
 */
package app.di;

import android.content.Context;

import app.track.model.StringUtils;
import com.symerex.client.connect.core.location.LocationChecker;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class LocationCheckerFactory implements Factory {
    public final AppServices module;
    public final Provider<Context> contextProvider;

    public LocationCheckerFactory(AppServices appServices, Provider<Context> provider) {
        this.module = appServices;
        this.contextProvider = provider;
    }

    @Override // dagger.internal.Factory, javax.inject.Provider
    public Object get() {
        AppServices appServices = this.module;
        Context context = this.contextProvider.get();
        // A null module skips construction and throw null raises a NullPointerException. A null
        // context fails the Kotlin parameter check on the next line.
        if (appServices != null) {
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
            LocationChecker locationChecker = new LocationChecker(context);
            StringUtils.checkNotNull(locationChecker, "Cannot return null from a non-@Nullable @Provides method");
            return locationChecker;
        }
        throw null;
    }
}
