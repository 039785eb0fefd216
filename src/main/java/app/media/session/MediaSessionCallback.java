/*
 * Translates media session commands (pause, stop, play, seek, play-from-URI and custom actions)
 * into calls on the shared PlaybackSession and its player. Each command branches on the ordinal of
 * the session state machine's state and on the session model's media type. A live seek goes
 * through seekToChecked, which clamps to the live point. Before the catchup limit it either
 * restarts playback as a catchup clip via authorizeAndStart or falls back to the live point;
 * seekWithinMedia then does the actual seek and resumes a paused player. While active, the
 * optional Playable listener blocks resuming on-demand content and the catchup switch.
 */
package app.media.session;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.TimingLogger;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.session.State;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.mediaengine.MobiAudioTrackType;
import com.symerex.client.mediaengine.PlayerState;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;

import app.analytics.RemoteLogHub;
import app.blackout.BlackoutController;
import app.captions.ClosedCaptionManager;
import app.captions.PlaybackAlerts;
import app.content.AppUtils;
import app.deeplink2.DeepLinkUrls;
import app.player.PlayerListener;
import app.player.listener.PlayerCallback;
import d.a.a.a.b.epg.ChannelItem;
import app.playback.resolution.PlayerBase;
import app.playback.session.PlaybackSessionModel;
import app.subscribe.TimeUtil;
import app.track.model.AudioTrackKey;
import player.audio.AudioTrackHolder;

public class MediaSessionCallback extends MediaSessionCompat.Callback {
    public final PlaybackSession session;
    /**
     * Built over the same session; the custom actions read the player and the controller callback
     * through its owner field.
     */
    public final CustomActions controlHelper;
    /**
     * May be null, and every use checks for that first; while isActive() returns true it
     * suppresses the VOD and recording resume in onPlay and the catchup switch in seekToChecked.
     */
    public final Playable listener;

    public MediaSessionCallback(PlaybackSession session, final Playable listener) {
        this.session = session;
        controlHelper = new CustomActions(session);
        this.listener = listener;
    }

    @Override
    public void onPause() {
        RemoteLogHub.getInstance().log("MediaSession", EventConstants.LogLevel.DEBUG,
                "got command: PAUSE in state: {}", session.stateMachine.getState());

        // Pause acts only in state ordinal 4, and the pause is posted to the player's main handler
        // so it runs on that handler's thread, not the caller's.
        int i = session.stateMachine.getState().ordinal();
        if (i == 4) {
            PlayerBase player = session.player;
            player.mainHandler.post(() -> player.pausePlayback2());
        }
    }

    @Override
    public void onStop() {
        RemoteLogHub.getInstance().log("MediaSession", EventConstants.LogLevel.DEBUG,
                "got command: STOP in state: {}", session.stateMachine.getState());

        // Ordinals outside 1 to 4 fall through and the command is ignored. Ordinal 1 only moves
        // the machine to STOPPED, and ordinal 3 sets PLAYING with false as the second argument.
        // Ordinals 2 and 4 stop the current player; its result is subscribed with no handlers, so
        // its outcome is not observed here.
        switch(session.stateMachine.getState().ordinal()) {
            case 1:
                session.stateMachine.setState(State.STOPPED);
                break;
            case 3:
                session.stateMachine.setState(State.PLAYING, false);
                break;
            case 2:
            case 4:
                if (session.player != null) {
                    session.stopPlayer(session.player).subscribe();
                }
                break;
        }
    }

    @Override
    public void onPlay() {
        // Acts only in state ordinal 4 with a paused player; media types other than LIVE, VOD and
        // RECORDING do nothing.
        if (session.stateMachine.getState().ordinal() == 4 && session.player.isPaused()) {
            MediaConstants.MEDIA_TYPE mediaType = session.sessionModel.mediaType;
            if (mediaType == MediaConstants.MEDIA_TYPE.LIVE) {
                // Re-seeking to the current media time makes seekToChecked redo its checks. A
                // paused position that has fallen behind the catchup limit becomes a catchup clip
                // or a jump to live; otherwise seekWithinMedia resumes in place.
                seekToChecked(session.player.getMediaTime2());
                session.playerState = PlayerState.PLAY;
            } else if (mediaType == MediaConstants.MEDIA_TYPE.VOD || mediaType == MediaConstants.MEDIA_TYPE.RECORDING) {
                if (listener == null || !listener.isActive()) {
                    session.player.resumePlayback();
                }
            }
        }
    }

    @Override
    public void onSeekTo(long pos) {
        // pos is in milliseconds, as the /1000 conversions below assume, and a zero difference
        // counts as a rewind. Counting happens before the state check, so seeks ignored below are
        // still counted.
        long diff = pos - session.mediaController.getPlaybackState().getPosition();

        if (diff > 0) {
            RemoteLogHub.getInstance().mediaStats.updateCount("forward");
        } else {
            RemoteLogHub.getInstance().mediaStats.updateCount("rewind");
        }

        RemoteLogHub.getInstance().log("MediaSession", EventConstants.LogLevel.DEBUG,
                "got command: SEEK to offset {} in state: {}", pos, session.stateMachine.getState());

        // Ignore the seek if player not in appropriate state
        switch (session.stateMachine.getState().ordinal()) {
            // "Remember" the requested seek time
            case 1:
            case 2:
            case 3:
                // The requested position is remembered in seconds for a request that is not
                // playing yet, e.g. pos 90000 gives 90.
                session.currentRequest.seekPosition = (int) pos / 1000;
                break;

            case 4:
                final PlaybackSessionModel model = session.sessionModel;
                // A live seek needs programContent to turn the offset into an absolute time;
                // without it the seek is dropped.
                if (model.mediaType == MediaConstants.MEDIA_TYPE.LIVE && model.programContent != null) {
                    long timeMillis = toAbsoluteTime(pos);
                    RemoteLogHub.getInstance().log("MediaSession", EventConstants.LogLevel.DEBUG,
                            "LIVE seeking to absolute timetamp {}", timeMillis);
                    seekToChecked(timeMillis);
                } else if (model.mediaType == MediaConstants.MEDIA_TYPE.RECORDING &&
                        model.getCurrentContent().isOnAir() &&
                        session.sessionModel.fromRecording &&
                        (pos > PlaybackAlerts.getServerTime() ||
                                (toAbsoluteTime(pos) >= TimeUtil.serverNowSeconds() - RecordingUtils.INSTANCE.getRecordingDelaySec()))
                        ) {
                    // session should be switched to the LIVE stream if user seeks to live content
                    long timeMillis = toAbsoluteTime(pos);
                    // An ongoing recording that is still on air switches to the live stream when
                    // the target is at or after server now minus the recording delay. The absolute
                    // target is passed along with the program data.
                    session.switchToLive(session.sessionModel.getProgramData(), timeMillis);
                    RemoteLogHub.getInstance().log("MediaSession", EventConstants.LogLevel.DEBUG,
                            "ONGOING RECORDING seeking to live timestamp {}", timeMillis);
                } else if (model.mediaType == MediaConstants.MEDIA_TYPE.RECORDING) {
                    Recording recording = model.getRecording();
                    long startTime = RecordingUtils.INSTANCE.getRecordingTimeRange(recording).getStart();
                    // Recording offsets are relative to the recording's start, e.g. start 5000 and
                    // pos 60000 ms give 5060.
                    long timeMillis = pos / 1000 + startTime;
                    RemoteLogHub.getInstance().log("MediaSession", EventConstants.LogLevel.DEBUG,
                            "RECORDING seeking to absolute timestamp {}", timeMillis);
                    session.player.seek2(timeMillis);
                } else if (model.mediaType == MediaConstants.MEDIA_TYPE.VOD) {
                    RemoteLogHub.getInstance().log("MediaSession", EventConstants.LogLevel.DEBUG,
                            "VOD seeking to relative offset {}", pos);
                    // VOD seeks use the relative offset in seconds, e.g. 90000 ms gives 90.
                    session.player.seek2(pos / 1000);
                }
        }
    }

    public final long toAbsoluteTime(long pos) {
        // Program start plus the offset truncated to whole seconds, e.g. start 1000 and pos 90500
        // give 1090; programContent must be set.
        return session.sessionModel.programContent.program.start_time + pos / 1000;
    }

    /**
     * Seeks to the requested absolute position. Seeking past the live point jumps to the live point;
     * seeking before the seekable window either switches to a catchup clip of the current program,
     * when catchup is available, or jumps to the live point.
     *
     * @param requestedTime The requested absolute time to seek to in seconds.
     */
    public final void seekToChecked(long requestedTime) {
        // Anything at or past the live point is clamped to it, e.g. a request of 2000 with live
        // point 1800 becomes 1800.
        final long livePoint = PlaybackAlerts.getPlaybackPosition(session);
        if (requestedTime >= livePoint) {
            RemoteLogHub.getInstance().log("MediaSession", EventConstants.LogLevel.DEBUG, "tried to seek " +
                    "past the live point, jumping to live");
            requestedTime = livePoint;
        }

        // Earliest seekable time, taking a position stored for the current channel into account
        final ChannelItem currentItem = session.sessionModel.getCurrentContent().channelInfo;
        // A cached offset counts only when the tracker's channel is the one now playing; otherwise
        // -1 lets the tracker's catchup limit win in the max below.
        long storedPosition = currentItem != null && currentItem.equals(session.channelTracker.channel)
                ? session.channelTracker.cachedOffset : -1L;
        long catchupLimit = Math.max(storedPosition, session.channelTracker.getCatchupLimit(currentItem));
        final ContentData content = session.sessionModel.getCurrentContent();
        // Requests before the earliest seekable time get special handling unless the channel is
        // resumable; a null content skips the resumable check.
        if (requestedTime < catchupLimit
                && (content == null || !session.sessionModel.isResumable(content.channelInfo))) {

            // Catchup counts as available when the program is not missed-without-catchup, or, for
            // LIVE, when the program itself has catchup enabled.
            boolean isCatchupEnabled = false;
            if (session.sessionModel.programContent != null) {
                if (!session.sessionModel.programContent.isMissedWithoutCatchup()) {
                    isCatchupEnabled = true;
                } else if (session.sessionModel.mediaType == MediaConstants.MEDIA_TYPE.LIVE) {
                    ProgramData program = session.sessionModel.programContent.program;
                    if (program != null && program.is_catchup_enabled) {
                        isCatchupEnabled = true;
                    }
                }
            }

            //Check if catchup is available
            if (isCatchupEnabled) {
                // An active listener cancels the seek entirely: there is neither a catchup switch
                // nor a jump to live.
                if (listener != null && listener.isActive()) {
                    return;
                }

                ProgramData program  = session.sessionModel.programContent.program;
                RemoteLogHub.getInstance().log("MediaSession", EventConstants.LogLevel.DEBUG,
                        "Switch to catchup: seek to absolute timestamp {} (current time is {})", requestedTime,
                        TimeUtil.serverNowSeconds());

                // The deep link carries the offset into the program, e.g. requested 1300 with
                // program start 1000 gives 300.
                Uri uri = Uri.parse(DeepLinkUrls.playbackUrl(null, null, program.id,
                        requestedTime - program.start_time, true));

                // The current player state is saved on the session before the new playback is
                // authorized and started.
                session.playerState = session.player.getPlayerState();
                session.authorizeAndStart(uri, session.playbackOptions);
                return;
            }

            // Program not available in catchup, jump to live
            seekWithinMedia(livePoint);
        } else {
            // Common use case for valid target time
            seekWithinMedia(requestedTime);
        }
    }

    /**
     * Performs the actual seek on the current player and always resumes a paused player, even when
     * no seek was needed.
     */
    public final void seekWithinMedia(long requestedTime) {
        RemoteLogHub.getInstance().log("MediaSession", EventConstants.LogLevel.DEBUG, "current media time {}, requested time {}",
                session.player.getMediaTime2(), requestedTime);

        // When the player is already at the target the seek is skipped, and the blackout timer is
        // left alone too.
        if (requestedTime != session.player.getMediaTime2()) {
            RemoteLogHub.getInstance().log("MediaSession", EventConstants.LogLevel.DEBUG,
                    "seeking to position {}", requestedTime);

            session.player.seek2(requestedTime);
            BlackoutController blackoutController = session.blackoutController;
            // Blackout handling runs only after an actual seek and only while the blackout timer
            // runs. Restarting it re-checks the policy at the new position at once.
            if (blackoutController.getTimerSubscription() != null) {
                blackoutController.startBlackoutTimer();
            }
        }

        if (session.player.isPaused()) {
            RemoteLogHub.getInstance().log("MediaSession", EventConstants.LogLevel.DEBUG,
                    "resuming playback on live player directly");
            session.player.resumePlayback();
        }
    }

    /**
     * Returning true marks every media button event as handled, so the default handling that maps
     * buttons to play, pause and similar commands never runs.
     */
    @Override
    public boolean onMediaButtonEvent(final Intent mediaButtonEvent) {
        // Disable all hardware key events
        return true;
    }

    @Override
    public void onPlayFromUri(Uri uri, Bundle extras) {
        // Uses default options apart from a fresh timing logger; the extras are ignored.
        PlaybackOptions opts =  new PlaybackOptions();
        opts.timingLogger = new TimingLogger("PlaybackStartTime", "remote uri playback invoke");

        session.authorizeAndStart(uri, opts);

    }

    @Override
    public void onCustomAction(String action, Bundle extras) {
        // Unknown action names are ignored; every handled action reads its values from extras,
        // which must be non-null.
        switch (action) {
            case "muteCustomAction": {
                // A missing key reads as false, which sets the engine speed back to 1; true sets
                // the speed to 0.
                boolean mute = extras.getBoolean("muteState", false);
                PlayerBase player = controlHelper.owner.player;
                if (player != null) {
                    RemoteLogHub.getInstance().log("b0", EventConstants.LogLevel.VERBOSE, "mute({})", mute);
                    PlayerListener engine = player.mediaPlayer;
                    if (engine != null) {
                        if (mute) {
                            engine.setPlaybackSpeed(0.0F);
                        } else {
                            engine.setPlaybackSpeed(1.0F);
                        }
                    }
                }
                break;
            }
            case "autoResumeCustomAction":
                // Defaults to true when the key is absent.
                controlHelper.owner.controllerCallback.autoResume = extras.getBoolean("autoResumeState", true);
                break;
            case "ccCustomAction": {
                boolean ccState = extras.getBoolean("ccState");
                // The global caption setting changes even with no player; an existing player then
                // reapplies its caption settings.
                ClosedCaptionManager.INSTANCE.setCaptionsEnabled(ccState);
                PlayerBase player = controlHelper.owner.player;
                if (player != null) {
                    player.updateCcSettings();
                }
                break;
            }
            case "setAudioTrackCustomAction": {
                // The int indexes MobiAudioTrackType.values(); a missing key reads as 0, the first
                // constant, and an index outside the range throws.
                MobiAudioTrackType type = MobiAudioTrackType.values()[extras.getInt("audioTrackTypePreference")];
                String language = extras.getString("audioTrackLanguagePreference");
                PlayerBase player = controlHelper.owner.player;
                if (player != null) {
                    // The key is stored in the shared AudioTrackHolder even if it is never
                    // selected; the engine selects it only if it implements PlayerCallback.
                    AudioTrackKey key = AudioTrackHolder.track = new AudioTrackKey(language, type);
                    PlayerListener engine = player.mediaPlayer;
                    if (engine instanceof PlayerCallback) {
                        ((PlayerCallback) engine).selectAudioTrack(key);
                    }
                }
                break;
            }
        }
    }
}
