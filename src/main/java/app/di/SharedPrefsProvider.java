package app.di;

import app.content.PreferenceStore;
import app.track.model.StringUtils;

/**
 * Every get returns the object from PreferenceStore.getInstance instead of building a new store.
 */
public final class SharedPrefsProvider implements t.b.b {

    public final AppServices module;

    public SharedPrefsProvider(AppServices module) {
        this.module = module;
    }

    @Override
    public Object get() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        StringUtils.checkNotNull(preferenceStore, "Cannot return null from a non-@Nullable @Provides method");
        return preferenceStore;
    }
}
