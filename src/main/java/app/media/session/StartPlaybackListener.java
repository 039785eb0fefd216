/*
 * Registered by StartPlaybackAction after the player is started, it keeps a single flag across
 * callbacks: whether buffering has been seen. A playing event counts as a start only after
 * buffering. Error and stop end the wait the same way, by completing without an error.
 */
package app.media.session;

import app.analytics.RemoteLogHub;
import app.playback.resolution.NoOpPlaybackListener;
import com.symerex.client.connect.core.log.event.EventConstants;

import rx.Emitter;

/**
 * Waits for the buffering and playing events of a starting player and completes the emitter once
 * playing is reported after buffering, or when the player reports an error or has stopped.
 */
public class StartPlaybackListener extends NoOpPlaybackListener {

    public final StartPlaybackAction startAction;

    public final Emitter emitter;
    /**
     * Set by the first onBuffering and never cleared; a playing event that arrives before it is
     * ignored.
     */
    public boolean bufferingStarted = false;

    public StartPlaybackListener(final StartPlaybackAction startAction,
                                 final Emitter<Object> emitter) {
        this.startAction = startAction;
        this.emitter = emitter;
    }

    @Override
    public void onMetadata(final String message,
                           final long code,
                           final String request) {

        RemoteLogHub.getInstance().log("MediaSession", EventConstants.LogLevel.WARN,
                "Got onError() for player {} while trying to start playback - error description: {}, error code: {}",
                startAction.player, message, code);

        // Each ending path removes this listener first, so no later player event reaches an
        // emitter that has already completed.
        startAction.player.removeListener(this);
        emitter.onCompleted();
    }

    @Override
    public void onStopped() {
        RemoteLogHub.getInstance().log("MediaSession", EventConstants.LogLevel.WARN,
                "Got onStopped() for player {} while trying to start playback",
                startAction.player);

        startAction.player.removeListener(this);
        emitter.onCompleted();
    }

    @Override
    public void onBuffering() {
        bufferingStarted = true;
    }

    @Override
    public void onResumed() {
        RemoteLogHub.getInstance().log("MediaSession", EventConstants.LogLevel.VERBOSE,
                "Got onPlaying() for player {}", startAction.player);

        // Without prior buffering, the emitter stays open and the listener stays registered.
        if(bufferingStarted) {
            RemoteLogHub.getInstance().log("MediaSession", EventConstants.LogLevel.VERBOSE,
                    "initial buffering event already received, playback started");

            startAction.player.removeListener(this);
            emitter.onCompleted();
        }
    }
}
