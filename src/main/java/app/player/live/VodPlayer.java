/*
 * Drives playback of one VOD item on top of PlayerBase and reports it to recents, analytics and
 * remote logs. Stopping while logged in saves the clamped media time as startPosition and posts
 * the current position to recents unless the media has ended. Reaching the end posts the full
 * duration instead. With no pending flag, each qualifying stop or end of media posts its own
 * entry. createParams builds VodPlayable parameters from the stored builder with a given start
 * offset.
 */
package app.player.live;

import android.app.Activity;
import android.view.ViewGroup;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.media.PlaybackStartedEvent;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.media.PlayableParams;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.vending.VendingManager;

import app.base.RecentsManager;
import d.a.a.a.b.analytics.Analytics;
import app.analytics.RemoteLogHub;
import app.playback.resolution.PlayerBase;
import app.content.util.ContentUtils;

import java.util.List;

public class VodPlayer extends PlayerBase {
  /**
   * Tag under which every log line of this player is sent to RemoteLogHub.
   */
  public static final String TAG = "t";

  public final VideoOnDemandData vodData;
  public final PlayableBuilder paramsBuilder;

  public VodPlayer(VideoOnDemandData vod, PlayableBuilder paramsBuilder, Activity activity,
      ViewGroup videoFrame) {
    super(activity, videoFrame, MediaConstants.MEDIA_TYPE.VOD);
    vodData = vod;
    this.paramsBuilder = paramsBuilder;
  }

  @Override public void cleanupSession() {
    RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "onStopped()");
    // Analytics and content info are refreshed from vodData before the base cleanup runs.
    Analytics.initVodInfo(vodData, null);
    RemoteLogHub.getInstance().contentInfo.update(vodData, null);
    super.cleanupSession();
  }

  @Override public void stopPlayback2() {
    RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "stop PlaybackInstance: {}", mediaPlayer);
    // save startPosition if playback position will be returned to later
    if (mediaPlayer != null && loginController.getLoginStatus() == LoginStatus.LoggedIn) {
      // Clamped at zero so a negative media time is never stored as the resume point.
      startPosition = Math.max(0, getMediaTime2());
      if (!endOfMedia) {
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "Recents Add VOD");
        if (initialized && vodData != null && mediaPlayer != null) {
          // VOD positions are posted as raw media time, with no range start subtracted.
          long realPlaybackPos = getMediaTime2();

          RecentsManager.logDebug("Add recents for vod");
          RecentsManager.sendRecents(
              RecentsManager.buildRecentsList(ContentUtils.vodToContentData(vodData), realPlaybackPos));
        }
      }
    }
    super.stopPlayback2();
  }

  @Override public PlayableParams createParams(long playbackPositionOverride) {
    PlayableParamsBuilder builder = (VodPlayable.VodBuilder) new VodPlayable.VodBuilder(
        activityRef.get().getApplicationContext(), vodData).copyFrom(paramsBuilder)
            .setChannelId(VendingManager.getInstance().selectSku(vodData.sku_ids))
            .setStartPosition(vodData.duration);
    builder.startOffset = playbackPositionOverride;
    return ((VodPlayable.VodBuilder) builder.clazz.cast(builder)).build();
  }

  @Override public String getMediaLabel() {
    return vodData.name;
  }

  @Override public long getRawPosition() {
    return getMediaTime2();
  }

  @Override public String getContentId() {
    return vodData.id;
  }

  @Override public List<String> getSubtitleLanguages() {
    return vodData.sku_ids;
  }

  @Override public void onFirstPlay() {
    // The watchdog starts from the current media time with the item's duration and sku ids.
    watchdog.start(MediaConstants.MEDIA_TYPE.VOD, getMediaTime2(), vodData.duration,
        vodData.sku_ids);
    Analytics.initVodInfo(vodData, null);
    Analytics.updateOffers(vodData.sku_ids);
    RemoteLogHub.getInstance().contentInfo.update(vodData, null);
    RemoteLogHub.getInstance().mediaStats.update(playbackStats);
    RemoteLogHub.getInstance()
        .log(TAG, EventConstants.LogLevel.VERBOSE, "Log video start for on demand item named {}", vodData.name);
    Analytics.trackVideoStart(vodData.name);
    RemoteLogHub.getInstance().eventBus.playbackEvents.onNext(new PlaybackStartedEvent());
  }

  @Override public void handleEndOfMedia() {
    super.handleEndOfMedia();
    if (initialized) {
      if (vodData != null) {
        // End of media posts the full duration as the position, whatever the player reported last.
        long duration = vodData.duration;
        RecentsManager.logDebug("Add recents for vod");
        RecentsManager.sendRecents(
            RecentsManager.buildRecentsList(ContentUtils.vodToContentData(vodData), duration));
      }
    }
  }

  @Override public void onControlsVisibilityChanged(boolean visible, boolean animate) {
    super.onControlsVisibilityChanged(visible, animate);
    // Analytics are refreshed only for animated visibility changes on a player that has not been
    // released.
    if (!animate || released) {
      return;
    }
    Analytics.initVodInfo(vodData, null);
    Analytics.updateOffers(vodData.sku_ids);
    RemoteLogHub.getInstance().contentInfo.update(vodData, null);
    Analytics.setVideoTitle(vodData.name);
  }
}
