/*
 * Starts stopping one session as the body of a Completable. A session that is already STOPPED
 * completes at once. Otherwise it registers a SessionCallback that completes the emitter when the
 * state reaches STOPPED, and then sends a stop through the transport controls.
 */
package app.media.session

import app.analytics.RemoteLogHub
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.media.session.State

internal class SessionStopAction<T>(val session: PlaybackSession) : rx.functions.Action1<rx.CompletableEmitter> {
    override fun call(t: rx.CompletableEmitter) {

        if (session.stateMachine.state == State.STOPPED) {
            RemoteLogHub.getInstance().log(
                "MediaSessionFactory",
                LogLevel.DEBUG,
                "session already stopped, call onCompleted"
            )
            t.onCompleted()
            return
        }

        // The callback is registered before the stop is sent, so it cannot miss the state change
        // that the stop causes.
        session.mediaController.registerCallback(SessionCallback(this, t), null)

        session.mediaController.getTransportControls().stop()
    }
}
