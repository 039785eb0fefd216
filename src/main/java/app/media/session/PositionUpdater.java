/*
 * Serves as the session's playback callback. Player events are forwarded to the matching
 * SessionNotifier handlers, while position updates drive auto-resume and program-boundary reloads
 * for LIVE sessions. While playing, a one-second poll on the main thread pushes the Exo2Player
 * engine position back through the engine, and stopping or pausing cancels that poll.
 * updatePosition always runs on the Android main thread, and the updating flag with pendingProgram
 * keeps one session reload in flight at a time.
 */
package app.media.session;

import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import rx.Completable;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.rest.data.ProgramData;

import app.analytics.RemoteLogHub;
import d.a.a.a.b.epg.ChannelItem;
import app.media.stats.MediaStats2;
import app.playback.session.PlaybackSessionModel;
import app.player.exo2.Exo2Player;
import app.track.model.AudioTrackKey;

import java.util.List;

public class PositionUpdater implements PlaybackSession.PlaybackCallback {
    public final Context context;
    public final PlaybackSession session;
    public final MediaControllerCompat controller;
    /**
     * Outer callback told about program-boundary reloads: onResumed when one starts, onPaused when
     * it ends on a different program.
     */
    public final PlaybackSession.PlaybackCallback listener;
    /**
     * The program that was playing when a boundary reload started; it is compared with the program
     * after the reload to detect a change.
     */
    public ProgramData pendingProgram;

    // Flag used to control auto-resume
    public boolean autoResume = true;
    /**
     * True from the start of a boundary reload until its completion callback runs, and blocks
     * further reloads meanwhile.
     */
    public boolean updating;
    /**
     * The one-second poll, or null when none is running.
     */
    public rx.Subscription positionPoll;

    public PositionUpdater(
            final Context context,
            final PlaybackSession session,
            final MediaControllerCompat controller,
            final PlaybackSession.PlaybackCallback callback) {
        // Only the application context is kept, not the caller's context.
        this.context = context.getApplicationContext();
        this.session = session;
        this.controller = controller;
        this.listener = callback;
    }

    @Override
    public void onPlaybackPositionUpdate(final long position) {
        // The given position is not used: updatePosition reads the state fresh on the main thread,
        // and failures are logged instead of thrown.
        Completable.fromAction(this::updatePosition)
                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> { }, error ->
                        RemoteLogHub.getInstance().log("PositionUpdateTimer", EventConstants.LogLevel.ERROR,
                                "Error during position update timer: " + error));
    }

    public final void updatePosition() {
        final PlaybackStateCompat state = controller.getPlaybackState();
        // The returned value serves as the position in milliseconds and is compared below with the
        // program duration times 1000.
        final long position = session.stateMachine.publishPlaybackState(state.getState(), null, 0L, null);

        final PlaybackSessionModel model = session.sessionModel;
        if (model != null  && model.mediaType == MediaConstants.MEDIA_TYPE.LIVE) {
            final ProgramData program = model.getProgramData();
            // Auto-resume
            if (!session.sessionModel.isCatchupOrStartOver() || !model.getCurrentContent().channelInfo.timeshiftEnabled) {
                final ProgramData current = model.getProgramData();
                final ChannelItem channel = model.getCurrentContent().channelInfo;
                // The threshold is the catchup limit plus 120, e.g. limit 5000 gives 5120, so a
                // paused media time of 5100 counts as too old.
                final long timeNow = session.channelTracker.getCatchupLimit(channel) + 120;
                final boolean tooOld = current != null &&
                        session.player != null &&
                        session.player.getMediaTime2() <= timeNow;

                if  (tooOld && (state.getState() == PlaybackStateCompat.STATE_PAUSED) && autoResume) {
                    RemoteLogHub.getInstance().log("k0", EventConstants.LogLevel.DEBUG, "auto-resuming");
                    // Resumes through the controller's transport controls, so it goes through the
                    // media session's play command.
                    controller.getTransportControls().play();
                }
            }

            // Automatically continue playback at program boundary
            if (program != null && position > program.duration * 1000 && !updating) {
                updating = true;
                pendingProgram = program;
                // The outer callback hears onResumed when the reload starts.
                listener.onResumed();

                session.loadSession(context, session.currentRequest, () -> {
                    final boolean changed;
                    if (session != null && session.sessionModel != null) {
                        final ProgramData pd = session.sessionModel.getProgramData();
                        // A change means a different program id, or, with no pending program, any
                        // new program; a null new program is never a change.
                        changed = pendingProgram != null && pd != null ?
                                !pendingProgram.id.equals(pd.id) : pd != null;
                    } else {
                        changed = false;
                    }
                    if (changed && listener != null) {
                        listener.onPaused();
                    }
                    // The flag is cleared only here, so the next reload waits for this load's
                    // callback.
                    updating = false;
                });
            }
        }
    }

    @Override
    public void onDataReceived(final byte[] data) {
        // Each event handler from here on only hands off to the matching SessionNotifier handler.
        SessionNotifier.notifyArtwork(this, data);
    }

    @Override
    public void onTrackList(final List<AudioTrackKey> info, final AudioTrackKey key) {
        SessionNotifier.notifyPlaylist(this, info, key);
    }

    @Override
    public void onError2(final app.media.stats2.MediaStats2 stats2, final MediaStats2 mediaStats) {
        SessionNotifier.notifyError(this, stats2, mediaStats);
    }

    @Override
    public void onPlayerEvent(MediaStats2 stats) {
        SessionNotifier.notifyPlaybackChanged(this, stats);
    }

    @Override
    public void onChannelPlayback(ChannelItem channelItem,
                                  MediaSessionType type,
                                  boolean autoStart) {
        SessionNotifier.notifyMediaChanged(this, channelItem, type, autoStart);
    }

    @Override
    public void onPrepared() {
        SessionNotifier.notifyReady(this);
    }

    @Override
    public void onPlaybackComplete() {
        SessionNotifier.notifyBuffering(this);
    }

    @Override
    public void onBuffering() {
        SessionNotifier.notifyCompleted(this);
    }

    @Override
    public void onStopped() {
        // The poll is cancelled before the stop is announced.
        stopPositionPoll();
        SessionNotifier.notifyStopped(this);
    }

    @Override
    public void onResumed() {
        // The engine does not report its position by itself, so while playing it is polled once
        // a second; the engine's update then reaches this updater through the player callbacks.
        if (positionPoll == null) {
            // The null check means repeated onResumed calls never stack intervals.
            positionPoll = rx.Observable.interval(1, java.util.concurrent.TimeUnit.SECONDS,
                    rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(tick -> {
                        // Only an Exo2Player engine is polled; any other engine, or no player,
                        // skips the tick.
                        Exo2Player engine = session.player != null && session.player.mediaPlayer instanceof Exo2Player
                                ? (Exo2Player) session.player.mediaPlayer : null;
                        if (engine != null && engine.getPosition() >= 0) {
                            // The position is reported relative to the window start, e.g. 65000
                            // with window start 5000 gives 60000; a negative position skips the
                            // tick.
                            engine.onPlaybackPositionUpdate(engine.getPosition() - engine.getWindowStartMs());
                        }
                    });
        }
        SessionNotifier.notifyPlaying(this);
    }

    /**
     * Does nothing when no poll runs; clearing the field lets onResumed start a new one.
     */
    public void stopPositionPoll() {
        if (positionPoll != null) {
            positionPoll.unsubscribe();
            positionPoll = null;
        }
    }

    @Override
    public void onPaused() {
        stopPositionPoll();
        SessionNotifier.notifyPaused(this);
    }

}
