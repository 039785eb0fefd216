/*
 * Tears down one playback session and removes it from the shared SessionRegistry. The teardown
 * runs only once, guarded by the session's released flag. It stops the blackout timer and its
 * controller callback, then stops the player or cancels pending authorization. After that it
 * clears callbacks, releases the platform media session and detaches its callback. Removal from
 * the registry, the log line and the listener notifications run on every call, even when the
 * session was already released.
 */
package app.media.session

import android.os.Handler
import android.support.v4.media.session.MediaSessionCompat
import app.analytics.RemoteLogHub
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.media.session.State

internal class SessionHandleImpl(override val session: PlaybackSession) : SessionRegistry.SessionHandle {

    override fun close() {

        if (!session.released) {
           session.released = true
           session.blackoutController.stopBlackoutTimer()
           session.mediaController.unregisterCallback(session.blackoutController.mediaControllerCallback)

            val player = session.player

            if (player != null) {
                // The returned Completable is subscribed without waiting, so the release below
                // goes ahead while the player is still stopping.
                session.stopPlayer(player).subscribe()
            } else if (session.authSubscription != null) {
                // When there is no player, the outstanding authorization is cancelled and the
                // state machine is set to STOPPED directly, because there is no stop call to drive
                // it.
                session.authSubscription!!.unsubscribe()
                session.authSubscription = null
                session.stateMachine.setState(State.STOPPED)
            }

           session.callbacks.clear()
           session.mediaSession.release()
           session.mediaSession.setCallback(null as MediaSessionCompat.Callback?, null as Handler?)
           session.playerContainer = null
        }

        SessionRegistry.sessions.remove(session)

        val message = "session $session removed, type ${session.sessionType}. Now size= ${SessionRegistry.sessions.size}"
        RemoteLogHub.getInstance().log("MediaSessionFactory", LogLevel.DEBUG, message)


        // Listeners are told after removal, so the size they see no longer counts this session.
        SessionRegistry.listeners.forEach {
            it.onSessionRemoved(session)
        }

    }
}
