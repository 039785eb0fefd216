/*
 * Plays a recording through RecordingPlayer2 and adds catchup and start-over handling for programs
 * that may still be airing. A recents entry is written at most once per recentsPending cycle,
 * either on stop with the elapsed time or at end of media with the full duration. updateNowPlaying
 * pushes the recording context and stats to RemoteLogHub and Analytics. createParams builds the
 * RecordingPlayable with multi-audio enabled.
 */
package app.player.live;

import android.app.Activity;

import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.mediaengine.VideoView;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.vending.VendingManager;

import app.base.RecentsManager;
import app.analytics.RemoteLogHub;
import d.a.a.a.b.epg.ChannelItem;
import d.a.a.a.b.epg.ProgramItem;
import d.a.a.a.b.analytics.Analytics;

public class RecordingPlayer extends RecordingPlayer2 {
    public final ChannelItem recordingService;
    public final Recording recording;
    public final ProgramItem programInfo;
    public final PlayableBuilder sessionConfig;
    public final boolean startOverEnabled;

    public RecordingPlayer(ChannelItem recordingService,
                           Recording recording,
                           ProgramItem programInfo,
                           PlayableBuilder sessionConfig,
                           Activity activity,
                           VideoView videoView) {
        super(recordingService, recording, sessionConfig, activity, videoView);
        this.recordingService = recordingService;
        this.recording = recording;
        this.programInfo = programInfo;
        this.sessionConfig = sessionConfig;
        // Evaluated once at construction, so a program that stops airing later keeps the value
        // computed here.
        startOverEnabled = RecordingUtils.instance.isCurrentlyAiring(recording)
                && programInfo != null
                && programInfo.getProgram() != null
                && programInfo.getProgram().is_startover_enabled;
    }

    @Override
    public void stopPlayback2() {
        // Progress is saved only while a player exists and the user is logged in.
        // super.stopPlayback2 runs in every case.
        if (mediaPlayer != null && loginController.getLoginStatus() == LoginStatus.LoggedIn) {
            // A negative media time is clamped to 0 so that the stored resume position is never
            // before the start.
            startPosition = Math.max(0L, getMediaTime2());
            if (!endOfMedia) {
                // Skipped at end of media because handleEndOfMedia has already written the
                // full-duration entry.
                addRecents();
            }
        }
        super.stopPlayback2();
    }

    @Override
    public void addRecents() {
        if (initialized && recentsPending && programInfo != null && mediaPlayer != null) {
            // The flag is cleared before the time check, so a negative elapsed time drops this
            // entry instead of retrying it on a later call.
            recentsPending = false;
            long currentTime = getMediaTime2();
            long startRecents = currentTime - programInfo.program.start_time;
            if (startRecents >= 0L) {
                // Elapsed time since program start is capped at the program duration: with
                // start_time 1000, current time 4000 and duration 2000, the elapsed 3000 is stored
                // as 2000.
                long recentsDuration = Math.min(startRecents, programInfo.program.duration);
                RecentsManager.addCatchupRecents(programInfo, recording, recentsDuration, startOverEnabled);
            }
        }
    }

    @Override
    public void updateNowPlaying() {
        // update catchup info
        ProgramData program = programInfo != null ? programInfo.getProgram() : null;
        String catchupState = "";
        if (program != null) {
            // Catchup takes precedence: a program with both flags is reported as "catchup".
            if (program.is_catchup_enabled) {
                catchupState = "catchup";
            } else if (program.is_startover_enabled) {
                catchupState = "startover";
            }
        }
        if (recording != null) {
            RemoteLogHub.getInstance().contentInfo.update(recording, catchupState);
            Analytics.setRecordingContext(recording, catchupState);
        }

        // update genre
        if (program != null && RecordingUtils.instance.isProgramAiring(program)) {
            // category must be non-null here; any category containing "movies" is labelled as a
            // movie, and anything else as a show.
            RemoteLogHub.getInstance().contentInfo.ContentType_2 = program.category.contains("movies") ? "Live - Catchup (Movie)" : "Live - Catchup (Show)";
        }

        RemoteLogHub.getInstance().mediaStats.update(playbackStats);
    }

    @Override
    public void handleEndOfMedia() {
        // The superclass end-of-media handling runs first, and then the pending recents entry is
        // written with the program's full duration.
        super.handleEndOfMedia();
        if (initialized && recentsPending && programInfo != null) {
            recentsPending = false;
            RecentsManager.addCatchupRecents(programInfo, recording, programInfo.program.duration, startOverEnabled);
        }
    }


    @Override
    public RecordingPlayable createParams(long startPosition) {
        RecordingPlayable.RecordingBuilder builder = new RecordingPlayable.RecordingBuilder(
                activityRef.get().getApplicationContext(), recordingService, recording)
                .copyFrom(sessionConfig);
        // startPosition and the channel id are set after copyFrom, so they override the copied
        // session configuration.
        builder.startPosition = startPosition;
        builder = builder.setChannelId(VendingManager.getInstance().resolveSku(recording.sku_id));
        builder.multiAudio = true;
        return new RecordingPlayable(builder);
    }

}
