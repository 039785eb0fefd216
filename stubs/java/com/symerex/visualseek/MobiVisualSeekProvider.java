// Stand-in for the maker's visual-seek (seek-thumbnail) library, which no registry serves.
// It keeps the thumbnail models of the media sessions and fans model events out to the app's
// SeekCallback listeners. Members are the ones the app uses (PlaybackSession, PlayerCallback,
// ContentUtils, PlaybackInfoOverlayFragment and app.seek).
package com.symerex.visualseek;

import android.support.v4.media.session.MediaSessionCompat;

import app.seek.HttpResponse2;
import app.seek.SeekCallback;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Process-wide registry of visual-seek models, keyed by media session token.
 */
public class MobiVisualSeekProvider {

    /**
     * The kind of media the thumbnails belong to.
     */
    public enum VS_MEDIA_TYPE {
        LIVE,
        VOD,
        RECORDING
    }

    private static final MobiVisualSeekProvider INSTANCE = new MobiVisualSeekProvider();

    /**
     * Every model built for a session, ready or not.
     */
    public final Map<MediaSessionCompat.Token, MobiVisualSeek> seeks = new ConcurrentHashMap<>();

    /**
     * Models whose thumbnail list has been built; only these can be shown.
     */
    public final Map<MediaSessionCompat.Token, MobiVisualSeek> models = new ConcurrentHashMap<>();

    /**
     * Listeners of each session. The set registered by a session is its SeekListener, which
     * forwards every model event to the other listeners in it.
     */
    public final Map<MediaSessionCompat.Token, Set<SeekCallback>> listeners = new ConcurrentHashMap<>();

    /**
     * For each ready model, the last state to replay to listeners that attach late.
     */
    public final Map<MediaSessionCompat.Token, ModelLoader> loaders = new ConcurrentHashMap<>();

    /**
     * Whether the models were built from the server's thumbnail list (otherwise from time
     * arithmetic).
     */
    public boolean useThumbnailList;

    public static MobiVisualSeekProvider getInstance() {
        return INSTANCE;
    }

    public static boolean hasModel(MediaSessionCompat.Token token) {
        return token != null && INSTANCE.models.containsKey(token);
    }

    /**
     * Releases the session's model, keeping its listeners.
     */
    public synchronized void release(MediaSessionCompat.Token token) {
        if (token == null) {
            return;
        }
        models.remove(token);
        loaders.remove(token);
        MobiVisualSeek seek = seeks.remove(token);
        if (seek != null) {
            seek.release();
        }
    }

    /**
     * Releases the session's model and forgets its listeners; called when playback stops.
     */
    public synchronized void clearSession(MediaSessionCompat.Token token) {
        if (token == null) {
            return;
        }
        release(token);
        listeners.remove(token);
    }

    /**
     * The model's state at its last response, replayed to a listener that attaches later.
     */
    public class ModelLoader {
        public final MobiVisualSeek seek;
        public final HttpResponse2 response;
        public final int interval;
        public final boolean fromServer;

        public ModelLoader(MobiVisualSeek seek, HttpResponse2 response, int interval, boolean fromServer) {
            this.seek = seek;
            this.response = response;
            this.interval = interval;
            this.fromServer = fromServer;
        }

        public void attach(SeekCallback listener) {
            listener.onResponse(response, interval, fromServer);
            if (seek.loadedCount() > 0) {
                listener.onProgress(seek.loadedFraction());
            }
        }
    }

    /**
     * The model listener of one session. It is also the session's listener set: each event marks
     * the model's state here and is then passed to every listener in the set.
     */
    public class SeekListener extends CopyOnWriteArraySet<SeekCallback> implements SeekCallback {
        public final MediaSessionCompat.Token token;

        public SeekListener(MediaSessionCompat.Token token) {
            this.token = token;
        }

        @Override
        public void onResponse(HttpResponse2 response, int interval, boolean fromServer) {
            MobiVisualSeek seek = seeks.get(token);
            // A response with no interval means no thumbnails were built.
            if (seek != null && interval > 0) {
                models.put(token, seek);
                loaders.put(token, new ModelLoader(seek, response, interval, fromServer));
            }
            for (SeekCallback listener : this) {
                listener.onResponse(response, interval, fromServer);
            }
        }

        @Override
        public void onProgress(float progress) {
            for (SeekCallback listener : this) {
                listener.onProgress(progress);
            }
        }

        @Override
        public void onReset() {
            for (SeekCallback listener : this) {
                listener.onReset();
            }
        }

        @Override
        public void onError(String error) {
            for (SeekCallback listener : this) {
                listener.onError(error);
            }
        }
    }
}
