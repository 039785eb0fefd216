/*
 * Tracks the one playback session that currently owns a media controller. createPlayer sets that
 * session, and it is dropped when the session registry reports it removed. A single shared
 * instance is created on the first getInstance call, and its constructor subscribes it to the
 * registry. createPlayer registers a new main session, notifies every registry listener, then
 * makes the session current and builds a controller from its token. Both getters return null once
 * no session is current.
 */
package app.captions;

import android.app.Activity;
import android.os.RemoteException;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.FrameLayout;

import app.playback.session.PlaybackSessionModel;
import app.media.session.Playable;
import app.media.session.PlaybackSession;
import app.media.session.SessionHandleImpl;
import app.media.session.SessionRegistry;

import com.symerex.client.connect.core.media.constants.MediaSessionType;

public final class MediaSessionManager {

    /**
     * Set lazily by getInstance; calling the constructor directly registers one more listener with
     * the registry.
     */
    public static MediaSessionManager INSTANCE;

    public PlaybackSession currentSession;
    public MediaControllerCompat mediaController;

    /**
     * Only removal matters here: removing a session other than the current one leaves the current
     * session and its controller in place.
     */
    public SessionRegistry.SessionListener registryListener = new SessionRegistry.SessionListener() {
        @Override
        public void onSessionRemoved(PlaybackSession session) {
            MediaSessionManager manager = MediaSessionManager.this;
            // release media controller if the session is dead
            if (session == manager.currentSession) {
                manager.currentSession = null;
                manager.mediaController = null;
            }
        }

        @Override
        public void onSessionAdded(PlaybackSession session) {
        }

    };

    public MediaSessionManager() {
        SessionRegistry.INSTANCE.addListener(registryListener);
    }

    public static MediaSessionManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MediaSessionManager();
        }
        return INSTANCE;
    }

    public SessionRegistry.SessionHandle createPlayer(Activity activity,
                                                      FrameLayout videoView,
                                                      String tag,
                                                      Playable uiActionsCallback) {

        PlaybackSession session = new PlaybackSession(activity, videoView, tag, MediaSessionType.MAIN,
                uiActionsCallback);
        // The session is added to the registry list directly, so listeners are notified by hand on
        // the next lines; this manager's own listener is among them but ignores additions.
        SessionRegistry.INSTANCE.getSessions().add(session);
        for (SessionRegistry.SessionListener listener : SessionRegistry.INSTANCE.getListeners()) {
            listener.onSessionAdded(session);
        }
        SessionRegistry.SessionHandle handle = new SessionHandleImpl(session);

        currentSession = handle.getSession();
        // Replaces any previous controller; this method does not remove the earlier session from
        // the registry.
        mediaController = new MediaControllerCompat(activity, currentSession.getSessionToken());

        return handle;
    }

    /**
     * Returns null until createPlayer has run, and again after the current session is removed.
     */
    public MediaSessionCompat.Token getSessionToken() {
        return currentSession != null ? currentSession.getSessionToken() : null;
    }

    public PlaybackSessionModel getPlaybackSession() {
        return currentSession != null? currentSession.sessionModel : null;
    }
}
