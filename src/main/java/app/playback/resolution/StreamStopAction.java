/*
 * Rx action that, when called, asks the stream session manager to release its sessions, passing
 * null as the argument.
 */
package app.playback.resolution;

import com.symerex.client.connect.core.media.streammanager.StreamSessionManager;

import rx.functions.Action0;

public final class StreamStopAction implements Action0 {
    public StreamStopAction(final StreamSessionManager pSessionManager) {
        this.sessionManager = pSessionManager;
    }

    private final StreamSessionManager sessionManager;

    @Override
    public final void call() {
        sessionManager.requestReleaseSessions(null);
    }
}
