package app.di;

import app.device.session.SessionState;
import app.track.model.StringUtils;

import dagger.internal.Factory;

/**
 * Hands out the process-wide SessionState (device registration state). The module is only kept
 * for the same shape as the other AppServices factories.
 */
public final class SessionStateFactory implements Factory {
    public final AppServices module;

    public SessionStateFactory(AppServices module) {
        this.module = module;
    }

    @Override
    public Object get() {
        SessionState result = SessionState.INSTANCE;
        StringUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
