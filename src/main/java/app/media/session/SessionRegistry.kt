/*
 * Keeps process-wide lists of registered playback sessions and of listeners told about additions
 * and removals. It also finds a session by media session token and stops every session at once.
 * stopAllSessions logs first, then maps each registered session through StopSessionFunc. That
 * function stops the session's blackout timer, resets the session manager's forced-expiry flag and
 * wraps a SessionStopAction, and the combined Completable finishes when every session has stopped.
 * SessionHandle implementations do the removal from these lists.
 */
package app.media.session

import android.support.v4.media.session.MediaSessionCompat
import app.analytics.RemoteLogHub
import app.session.SessionManager
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel

internal object SessionRegistry {

    /** Registered media sessions  */
    val sessions = ArrayList<PlaybackSession>()

    val listeners = ArrayList<SessionListener>()

    fun addListener(listener: SessionListener) {
        listeners.add(listener)
        listeners.toList()

    }

    interface SessionListener {
        fun onSessionAdded(session: PlaybackSession)
        fun onSessionRemoved(session: PlaybackSession)
    }

    /**
     * Returns the session corresponding to the media session token provided.
     *
     * @param token the token associated with a registered session
     * @return the associated session
     */
    fun findSession(token: MediaSessionCompat.Token): PlaybackSession? {
        // Searching a copy means a change to sessions during the loop cannot disturb it, and the
        // first session whose token is equal wins.
        for (session in ArrayList(sessions)) {
            if (session.mediaSession.getSessionToken() == token) {
                return session
            }
        }
        return null
    }

    fun stopAllSessions(): rx.Completable {
        // The copy of sessions is taken when stopAllSessions is called, not on subscription. The
        // sessions are then stopped in parallel by flatMapCompletable, and an empty list completes
        // at once.
        val stopSessions =
            rx.Completable.fromAction(SessionRegistry.StopAllSessionsAction).andThen(rx.Observable.from(ArrayList(sessions)))
                .flatMapCompletable(
                    SessionRegistry.StopSessionFunc
                )

        // Subscribing on the main thread runs the log action and each SessionStopAction on the
        // Android main thread, where SessionStateManager.setState insists state changes happen.
        return rx.Completable.fromObservable(stopSessions).subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
    }

    object StopAllSessionsAction : rx.functions.Action0 {

        override fun call() {
            RemoteLogHub.getInstance().log(
                "MediaSessionFactory",
                LogLevel.DEBUG,
                "stopAllSessions"
            )
        }
    }

    object StopSessionFunc : rx.functions.Func1<PlaybackSession, rx.Completable> {

        override fun call(s: PlaybackSession): rx.Completable {
            s.blackoutController.stopBlackoutTimer()
            // This shared flag is reset once for each session stopped, even though it belongs to
            // SessionManager and not to any one session.
            SessionManager.getInstance().forceExpired = false
            return rx.Completable.fromEmitter(SessionStopAction<Any>(s))
        }
    }

    interface SessionHandle {
        val session: PlaybackSession
        fun close()
    }
}
