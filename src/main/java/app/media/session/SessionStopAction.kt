package app.media.session

import app.analytics.RemoteLogHub
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.media.session.State

/**
 * Stops the session and completes the subscriber only once the internal state reads STOPPED.
 */
internal class SessionStopAction<T>(val session: PlaybackSession) : c0.e0.b<c0.n<T>> {
    override fun call(t: c0.n<T>) {

        // Already stopped: complete at once rather than registering a callback that waits for
        // STOPPED.
        if (session.stateManager.state == State.STOPPED) {
            RemoteLogHub.getInstance().log(
                "MediaSessionFactory",
                LogLevel.DEBUG,
                "session already stopped, call onCompleted"
            )
            t.onCompleted()
            return
        }

        // Completion happens later in SessionCallback.
        session.mediaController.a(SessionCallback(this, t), null)

        session.mediaController.b().c()
    }
}
