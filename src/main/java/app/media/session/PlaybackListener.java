/*
 * Ties an Rx emitter to one specific player, which may differ from the session's current player.
 * That is why both players are logged at every event, so the two can be told apart. The emitter
 * completes rather than errors on failure, so a waiter sees the same end for an error as for a
 * stop.
 */
package app.media.session;

import app.analytics.RemoteLogHub;
import app.playback.resolution.NoOpPlaybackListener;
import app.playback.resolution.PlayerBase;
import com.symerex.client.connect.core.log.event.EventConstants;

import rx.Emitter;

/**
 * Completes the emitter once the given player reports an error or has stopped, and stops the
 * player if it starts playing.
 */
public class PlaybackListener extends NoOpPlaybackListener {
    public final PlaybackSession session;
    public final PlayerBase player;
    public final Emitter emitter;

    public PlaybackListener(final PlaybackSession session, final PlayerBase player, final Emitter emitter) {
        this.session = session;
        this.player = player;
        this.emitter = emitter;
    }

    @Override
    public void onMetadata(final String message,
                           final long code,
                           final String request) {
        // The error path ends the same way as a stop; message, code and request are only logged,
        // not passed on.
        RemoteLogHub.getInstance().log("MediaSession", EventConstants.LogLevel.DEBUG,
                "onError in state {}, in listener for player {}, current player {}",
                session.stateMachine, player, session.player);

        emitter.onCompleted();
    }

    @Override
    public void onStopped() {
        RemoteLogHub.getInstance().log("MediaSession", EventConstants.LogLevel.VERBOSE,
                "in state {}, in listener for player {}, current player {}, playback stopped",
                session.stateMachine, player, session.player);
        emitter.onCompleted();
    }

    @Override
    public void onResumed() {
        RemoteLogHub.getInstance().log("MediaSession", EventConstants.LogLevel.VERBOSE,
                "onPlaying() in state {}, in listener for player {}, current player {}, calling stopPlayback",
                session.stateMachine, player, session.player);
        // Playing is not wanted from this player, so it is stopped. Nothing completes here; the
        // emitter completes only on a later stop or error callback.
        player.stopPlayback2();
    }

}
