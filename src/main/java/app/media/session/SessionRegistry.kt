package app.media.session

import android.support.v4.media.session.MediaSessionCompat
import app.analytics.RemoteLogHub
import app.session.SessionManager
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import x.f.h

/**
 * Process-wide registry. Both lists are plain ArrayLists.
 */
internal object SessionRegistry {

    /** Registered media sessions  */
    val sessions = ArrayList<PlaybackSession>()

    val listeners = ArrayList<SessionListener>()

    fun addListener(listener: SessionListener) {
        listeners.add(listener)
        h.e(listeners)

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
        // Iterates a copy, so changes to sessions during the loop cannot break iteration.
        for (session in ArrayList(sessions)) {
            if (session.mediaSession.a() == token) {
                return session
            }
        }
        return null
    }

    /**
     * The session list is copied when this is called, so sessions registered afterwards are not
     * stopped.
     */
    fun stopAllSessions(): c0.c {
        val stopSessions =
            c0.c.e(SessionRegistry.StopAllSessionsAction).a(c0.p.a(ArrayList(sessions)))
                .f(
                    SessionRegistry.StopSessionFunc
                )

        return c0.c.b(stopSessions).b(c0.d0.b.a.a())
    }

    object StopAllSessionsAction : c0.e0.a {

        override fun call() {
            RemoteLogHub.getInstance().log(
                "MediaSessionFactory",
                LogLevel.DEBUG,
                "stopAllSessions"
            )
        }
    }

    object StopSessionFunc : c0.e0.n<PlaybackSession, c0.c> {

        /**
         * For each session, the blackout controller is stopped and forceExpiredCheck cleared
         * before its stop action is built.
         */
        override fun call(s: PlaybackSession): c0.c {
            s.blackoutController.stop()
            SessionManager.getInstance().forceExpiredCheck = false
            return c0.c.c(SessionStopAction<Any>(s))
        }
    }

    interface SessionHandle {
        val session: PlaybackSession
        fun close()
    }
}
