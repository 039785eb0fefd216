/*
 * Wraps the injected ProfileManager in a new RecoveryPlayMonitor on each call, and holds the
 * AppServices module only as a null guard.
 */
package app.di;

import app.recovery.RecoveryPlayMonitor;
import app.track.model.StringUtils;
import com.symerex.client.connect.core.login.ProfileManager;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ProfileServiceFactory implements Factory {
    public final AppServices module;
    public final Provider<ProfileManager> profileManagerProvider;

    public ProfileServiceFactory(AppServices appServices, Provider<ProfileManager> provider) {
        this.module = appServices;
        this.profileManagerProvider = provider;
    }

    @Override // dagger.internal.Factory, javax.inject.Provider
    public Object get() {
        AppServices appServices = this.module;
        // The provider is resolved even when the module is null, before throw null runs.
        ProfileManager profileManager = this.profileManagerProvider.get();
        if (appServices != null) {
            // A null profile manager fails Kotlin's parameter check, which names "profileManager",
            // so the monitor is never built without one.
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(profileManager, "profileManager");
            RecoveryPlayMonitor recoveryPlayMonitor = new RecoveryPlayMonitor(profileManager);
            StringUtils.checkNotNull(recoveryPlayMonitor, "Cannot return null from a non-@Nullable @Provides method");
            return recoveryPlayMonitor;
        }
        throw null;
    }
}
