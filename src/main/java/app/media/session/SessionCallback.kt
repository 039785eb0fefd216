/*
 * Waits, on a session's media controller, for a stop to finish, and completes a pending
 * Completable emitter once the internal state machine reports STOPPED. SessionStopAction registers
 * it and then sends a stop through the transport controls. Every callback logs both the platform
 * playback state and the internal state.
 */
package app.media.session

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import app.analytics.RemoteLogHub
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.media.session.State

internal class SessionCallback(
    val owner: SessionStopAction<*>,
    val subscriber: rx.CompletableEmitter
) : MediaControllerCompat.Callback() {

    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        RemoteLogHub.getInstance().log(
            "MediaSessionFactory",
            LogLevel.DEBUG,
            "playback state changed, android session state == {}, internal session state == {}",
            state?.state,
            owner.session.stateMachine.state.name
        )

        // The check uses the internal state machine, not the platform state passed in, so a null
        // or unrelated platform state can still finish the stop.
        if (owner.session.stateMachine.state == State.STOPPED) {
            RemoteLogHub.getInstance().log(
                "MediaSessionFactory",
                LogLevel.DEBUG,
                "session in stopped state, call onCompleted"
            )
            // Unregistering here keeps later playback changes from reaching an emitter that has
            // already completed.
            owner.session.mediaController.unregisterCallback(this)
            subscriber.onCompleted()
        }
    }
}
