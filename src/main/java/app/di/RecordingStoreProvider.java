/*
 * Factory that opens an ObjectBox store named recordings with the injected Android context and
 * wraps it in a new RecordingStore.
 */
package app.di;

import android.content.Context;

import com.symerex.client.rest.data.MyObjectBox;

import recording.db.RecordingStore;
import app.track.model.StringUtils;

import io.objectbox.BoxStore;

import javax.inject.Provider;

public final class RecordingStoreProvider implements dagger.internal.Factory {
    public final AppServices module;
    public final Provider<Context> contextProvider;

    public RecordingStoreProvider(AppServices module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        Context context = this.contextProvider.get();
        io.objectbox.BoxStoreBuilder builder = MyObjectBox.builder();
        // The name selects which database the store uses, so every call targets the same
        // recordings database.
        builder.name("recordings");
        builder.androidContext(context);
        // build opens the store using the name and context set above, and each get call builds
        // another BoxStore for that name.
        BoxStore store = builder.build();
        RecordingStore recordingStore = new RecordingStore(store);
        StringUtils.checkNotNull(recordingStore, "Cannot return null from a non-@Nullable @Provides method");
        return recordingStore;
    }
}
