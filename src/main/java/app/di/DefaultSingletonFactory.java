/*
 * Hands out SessionState.INSTANCE, so every injection point shares the same session state; the
 * module is only checked for null.
 */
package app.di;

import app.device.session.SessionState;
import app.track.model.StringUtils;

import dagger.internal.Factory;

public final class DefaultSingletonFactory implements Factory {
    public final AppServices module;

    public DefaultSingletonFactory(AppServices appServices) {
        this.module = appServices;
    }

    @Override // dagger.internal.Factory, javax.inject.Provider
    public Object get() {
        // With a null module, throw null raises a NullPointerException.
        if (this.module != null) {
            SessionState sessionState = SessionState.INSTANCE;
            StringUtils.checkNotNull(sessionState, "Cannot return null from a non-@Nullable @Provides method");
            return sessionState;
        }
        throw null;
    }
}
