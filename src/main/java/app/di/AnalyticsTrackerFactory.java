/*
 * Supplies a new ByteInterleaveCodec wrapped around the shared Base64Decoder.INSTANCE on every
 * get() call, and holds the AppServices module only so it can be checked for null.
 */
package app.di;

import app.codec.ByteInterleaveCodec;
import app.content.Base64Decoder;
import app.track.model.StringUtils;

import dagger.internal.Factory;

public final class AnalyticsTrackerFactory implements Factory {
    public final AppServices module;

    public AnalyticsTrackerFactory(AppServices appServices) {
        this.module = appServices;
    }

    @Override // dagger.internal.Factory, javax.inject.Provider
    public Object get() {
        // A null module skips construction, and throw null then raises a NullPointerException.
        if (this.module != null) {
            ByteInterleaveCodec byteInterleaveCodec = new ByteInterleaveCodec(Base64Decoder.INSTANCE);
            StringUtils.checkNotNull(byteInterleaveCodec, "Cannot return null from a non-@Nullable @Provides method");
            return byteInterleaveCodec;
        }
        throw null;
    }
}
