/*
 * Returns the application context held by the AppServices module, unchanged, on every call.
 */
package app.di;

import android.content.Context;

import app.track.model.StringUtils;

import dagger.internal.Factory;

public final class ContextFactory implements Factory {
    public final AppServices module;

    public ContextFactory(AppServices appServices) {
        this.module = appServices;
    }

    @Override // dagger.internal.Factory, javax.inject.Provider
    public Object get() {
        // There is no explicit module null check here, so a null module fails on this field read
        // with a NullPointerException.
        Context context = this.module.appContext;
        StringUtils.checkNotNull(context, "Cannot return null from a non-@Nullable @Provides method");
        return context;
    }
}
