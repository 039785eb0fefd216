package app.di;

import app.content.Preferences;
import app.track.model.StringUtils;

/**
 * Every get returns the object from Preferences.getInstance instead of building a new store.
 */
public final class SharedPrefsProvider implements dagger.internal.Factory {

    public final AppServices module;

    public SharedPrefsProvider(AppServices module) {
        this.module = module;
    }

    @Override
    public Object get() {
        Preferences preferenceStore = Preferences.getInstance();
        StringUtils.checkNotNull(preferenceStore, "Cannot return null from a non-@Nullable @Provides method");
        return preferenceStore;
    }
}
