/*
 * Plays an external-URL item on a VideoView through PlayerBase, drawing its metadata from an
 * ExternalSessionModel. createParams turns that session, together with the shared PlayableBuilder
 * configuration, into an ExternalUrlPlayable. onFirstPlay reports the start to Analytics and to
 * RemoteLogHub's stats and event stream. Label, content id and raw position are fixed empty or
 * zero values.
 */
package app.player.live;

import android.app.Activity;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.media.PlaybackStartedEvent;
import com.symerex.client.connect.core.media.PlayableParams;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.mediaengine.VideoView;
import com.symerex.client.vending.VendingManager;

import app.analytics.RemoteLogHub;
import app.playback.resolution.PlayerBase;
import app.playback.session.ExternalSessionModel;
import app.playback.session.PlaybackSessionModel;
import d.a.a.a.b.analytics.Analytics;

import java.util.List;

public class ExternalUrlPlayer extends PlayerBase {
    public final PlayableBuilder sessionConfig;
    public ExternalSessionModel externalSession;

    public ExternalUrlPlayer(PlaybackSessionModel sessionModel,
                          PlayableBuilder sessionConfig, Activity activity, VideoView videoView) {
        super(activity, videoView, MediaConstants.MEDIA_TYPE.EXTERNAL_URL);
        this.sessionConfig = sessionConfig;
        // Any other session type only logs an error and leaves externalSession null, so
        // createParams, getSubtitleLanguages and onFirstPlay then throw NullPointerException.
        if (sessionModel instanceof ExternalSessionModel) {
            externalSession = (ExternalSessionModel) sessionModel;
        } else {
            RemoteLogHub.getInstance().log(
                    "j",
                    EventConstants.LogLevel.ERROR,
                    "PlaybackSessionModel should be instance of LocalNowPlaybackSessionModel for LocalNowHlSPlayer to work properly!"
            );
        }
    }

    @Override
    public PlayableParams createParams(long startPosition) {
        ExternalUrlPlayable.ExternalUrlBuilder builder =
                new ExternalUrlPlayable.ExternalUrlBuilder(activityRef.get().getApplicationContext());
        builder.subtitle = externalSession.network;
        builder.title = externalSession.experienceId;
        // startPosition and the channel id are assigned after copyFrom, so the caller's position
        // and the resolved sku take precedence over the copied configuration.
        builder = builder.copyFrom(sessionConfig);
        builder.startPosition = startPosition;
        // resolveSku picks one sku from the session's list, and ExternalUrlPlayable later reports
        // it through getSkuId.
        builder = builder.setChannelId(VendingManager.getInstance().resolveSku(externalSession.skuIds));
        return new ExternalUrlPlayable(builder);
    }

    @Override
    public String getMediaLabel() {
        return "";
    }

    @Override
    public String getContentId() {
        return "";
    }

    @Override
    public long getRawPosition() {
        return 0L;
    }

    @Override
    public List<String> getSubtitleLanguages() {
        // Returns the session's sku id list itself, the same list that onFirstPlay passes to
        // Analytics.updateOffers.
        return externalSession.skuIds;
    }

    @Override
    public void onFirstPlay() {
        RemoteLogHub.getInstance().log(
                "j",
                EventConstants.LogLevel.VERBOSE,
                "log video start with program {}",
                externalSession.mediaId);
        // Runs before the stats update and the PlaybackStartedEvent, so listeners to that event
        // see the offers and stats for this item.
        Analytics.updateOffers(externalSession.skuIds);

        RemoteLogHub.getInstance().mediaStats.update(playbackStats);
        PlaybackStartedEvent playbackStartedEvent = new PlaybackStartedEvent();
        RemoteLogHub.getInstance().events.mediaEvents.onNext(playbackStartedEvent);
    }
}
