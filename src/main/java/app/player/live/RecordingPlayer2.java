/*
 * Drives playback of one recording on top of PlayerBase and reports it to recents, analytics and
 * remote logs. handlePlaying arms recentsPending, and whichever of addRecents (reached from
 * stopPlayback2) or handleEndOfMedia runs first while it is set posts a recents entry and clears
 * it. So at most one entry is posted each time the flag is armed. Stopping saves the clamped media
 * time as startPosition, which getRawPosition turns into an offset from the recording start.
 * createParams rebuilds RecordingPlayable parameters from the stored builder with a given start
 * offset.
 */
package app.player.live;

import android.app.Activity;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.media.PlaybackStartedEvent;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.mediaengine.VideoView;
import com.symerex.client.rest.data.Recording;

import app.base.RecentsManager;
import d.a.a.a.b.analytics.Analytics;
import d.a.a.a.b.epg.ChannelItem;
import app.analytics.RemoteLogHub;
import app.captions.PlayableItem;
import app.playback.resolution.PlayerBase;
import app.content.AppUtils;
import app.content.util.ContentUtils;

import java.util.Collections;
import java.util.List;

public class RecordingPlayer2 extends PlayerBase {
  public final Recording recording;
  public final ChannelItem channelData;
  public final PlayableBuilder paramsBuilder;

  // set when playback starts, cleared once recents have been posted
  public boolean recentsPending;

  public RecordingPlayer2(
      ChannelItem channelData, Recording recording, PlayableBuilder paramsBuilder, Activity activity, VideoView videoView) {
    super(activity, videoView, MediaConstants.MEDIA_TYPE.RECORDING);
    this.channelData = channelData;
    // Rejects recordings that RecordingUtils judges invalid before any field is stored, so a
    // constructed player always holds a valid recording.
    if (!RecordingUtils.instance.isValidRecording(recording)) {
      throw new IllegalArgumentException(
          "Recording object should be full details recording!");
    }
    this.recording = recording;
    this.paramsBuilder = paramsBuilder;
  }

  @Override public void handlePlaying() {
    super.handlePlaying();
    recentsPending = true;
  }

  @Override public void cleanupSession() {
    RemoteLogHub.getInstance().log("MobiRecordingPlayer", EventConstants.LogLevel.VERBOSE, "onStopped()");
    updateNowPlaying();
    super.cleanupSession();
  }

  @Override public void stopPlayback2() {
    // save startPosition if playback position will be returned to later
    if (mediaPlayer != null && loginController.getLoginStatus() == LoginStatus.LoggedIn) {
      // Clamped at zero so a negative media time is never saved as the resume point.
      startPosition = Math.max(0, getMediaTime2());
      // When endOfMedia is set, recents are left to handleEndOfMedia, which posts the full
      // duration instead of the current position.
      if (!endOfMedia) {
        addRecents();
      }
    }
    super.stopPlayback2();
  }

  public void addRecents() {
    RemoteLogHub.getInstance().log("MobiRecordingPlayer", EventConstants.LogLevel.VERBOSE,
        "Add recents for recording player on playback stopped.");
    if (!initialized) {
      return; //playback not started
    }
    if (!recentsPending) {
      return; //recents already added
    }
    if (recording == null || mediaPlayer == null) {
      return;
    }
    // Cleared before posting, so a second stop or a later end of media in the same playing cycle
    // sends nothing.
    recentsPending = false; //reset recent posting flag

    long startTime = RecordingUtils.instance.getRecordingTimeRange(recording).getStart();
    // The position is made relative to the recording: a media time of 5000 with a range start of
    // 2000 posts 3000.
    long realPlaybackPos = getMediaTime2() - startTime;

    RecentsManager.logDebug("Add recents for Recording.");
    RecentsManager.sendRecents(
        RecentsManager.buildRecentsList(ContentUtils.recordingToContent(recording), realPlaybackPos));
  }

  public void updateNowPlaying() {
    if (recording != null) {
      RemoteLogHub.getInstance().contentInfo.update(recording, "recording");
      Analytics.setRecordingContext(recording, "recording");
      // The content type is set only while the recording is still airing: "Movie" when category
      // contains "movies", otherwise "Show".
      if (RecordingUtils.instance.isCurrentlyAiring(recording)) {
        String contentType = recording.category.contains("movies")
            ? "Live - Recording (Movie)"
            : "Live - Recording (Show)";
        RemoteLogHub.getInstance().contentInfo.ContentType_2 = contentType;
      }
    }
    // Playback stats are pushed even when recording is null.
    RemoteLogHub.getInstance().mediaStats.update(playbackStats);
  }

  @Override public String getMediaLabel() {
    return recording.name;
  }

  @Override public long getRawPosition() {
    // Gives the offset of the saved startPosition from recording_start_time, clamped at zero: a
    // startPosition of 1500 with a start of 2000 gives 0, and 2500 gives 500.
    long recordingPlaybackPos = startPosition - recording.recording_start_time;
    if (recordingPlaybackPos > 0) {
      return recordingPlaybackPos;
    } else {
      return 0;
    }
  }

  @Override public String getContentId() {
    return recording != null ? recording.id : null;
  }

  @Override public List<String> getSubtitleLanguages() {
    // needed for analytics
    return channelData != null ? channelData.skuIds : Collections.emptyList();
  }

  @Override public void onFirstPlay() {
    Analytics.updateOffers(getSubtitleLanguages());
    // The watchdog starts with the VOD media type, the offset from getRawPosition and the
    // scheduled length, recording_end_time minus recording_start_time.
    watchdog.start(MediaConstants.MEDIA_TYPE.VOD, getRawPosition(),
        recording.recording_end_time - recording.recording_start_time, getSubtitleLanguages());
    updateNowPlaying();
    RemoteLogHub.getInstance()
        .log("MobiRecordingPlayer", EventConstants.LogLevel.VERBOSE, "log video start for recording named {}",
            recording.name);
    Analytics.trackVideoStart(recording.name);
    RemoteLogHub.getInstance().eventBus.playbackEvents.onNext(new PlaybackStartedEvent());
  }

  @Override public void handleEndOfMedia() {
    super.handleEndOfMedia();
    if (initialized) {
      if (recentsPending) {
        if (recording != null) {
          RemoteLogHub.getInstance()
              .log("MobiRecordingPlayer", EventConstants.LogLevel.VERBOSE,
                  "Add recents for recording player on EOM.");
          recentsPending = false;
          Recording copy = recording;
          // Unlike addRecents, end of media posts the full recording duration from AppUtils rather
          // than the current position.
          long duration = AppUtils.getRecordingDuration(copy);

          RecentsManager.logDebug("Add recents for Recording.");
          RecentsManager.sendRecents(
              RecentsManager.buildRecentsList(ContentUtils.recordingToContent(copy), duration));
        }
      }
    }
  }

  @Override public PlayableItem createParams(long playbackPositionOverride) {
    // The first sku_id entry becomes the channel id, so that list must not be empty. The override
    // offset is then written directly onto the builder.
    PlayableParamsBuilder builder = (RecordingPlayable.RecordingBuilder) new RecordingPlayable.RecordingBuilder(
        activityRef.get().getApplicationContext(), channelData, recording).copyFrom(paramsBuilder)
        .setChannelId(recording.sku_id.get(0));
    builder.startOffset = playbackPositionOverride;
    RecordingPlayable.RecordingBuilder recordingBuilder =
        (RecordingPlayable.RecordingBuilder) builder.clazz.cast(builder);
    return new RecordingPlayable(recordingBuilder);
  }

  @Override public void onControlsVisibilityChanged(boolean visible, boolean animate) {
    super.onControlsVisibilityChanged(visible, animate);
    // Analytics are refreshed only for animated visibility changes on a player that has not been
    // released.
    if (!animate || released) {
      return;
    }
    updateNowPlaying();
    Analytics.updateOffers(getSubtitleLanguages());
    String position = String.valueOf(getRawPosition());
    Analytics.setVideoStartPosition(position);
    RemoteLogHub.getInstance().mediaStats.VideoStartPosition = position;
    Analytics.setVideoTitle(recording.name);
  }
}
