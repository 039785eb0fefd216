package app.media.session;

import android.util.TimingLogger;

import app.playback.resolution.PlayerBase;
import rx.functions.Action1;

import rx.Emitter;

/**
 * Starts playback with specified settings then adds a listener to the player that waits for
 * buffering to complete which confirms playback has started.
 */
public final class StartPlaybackAction implements Action1<Emitter<Object>> {

    public final PlayerBase player;
    public final int startPosition;
    public final float speed;
    public final TimingLogger timingLogger;

    public StartPlaybackAction(final PlayerBase player,
                               final TimingLogger timingLogger,
                               final int startPosition,
                               final float speed) {
        this.player = player;
        this.timingLogger = timingLogger;
        this.startPosition = startPosition;
        this.speed = speed;
    }

    @Override
    public void call(final Emitter<Object> emitter) {
        // Assigned before startPlayback2 so the player's start is recorded on the caller's logger.
        player.timingLogger = timingLogger;
        player.startPlayback2(startPosition, speed);
        // The emitter is completed by the listener, not here, and no items are ever emitted to it.
        player.addListener(new StartPlaybackListener(this, emitter));
    }
}
