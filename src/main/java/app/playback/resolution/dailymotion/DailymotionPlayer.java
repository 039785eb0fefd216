/*
 * Plays Dailymotion videos in a WebView that loads the embed page instead of using a native media
 * engine. createPlayer inflates the web view, builds the embed URL and wraps the view in
 * PlayerControlBridge, whose play, pause and seek calls become javascript:player.api calls in the
 * page. The page reports back through "dmevent" URLs that EmbedPlayerSetup intercepts and hands to
 * handlePlayerEvent. That method updates currentTimeSec and playerState and forwards to the base
 * player's handle and notify methods. buildTrackStats turns an error URL's code and message into
 * an analytics record, a log event and an alert builder.
 */
package app.playback.resolution.dailymotion;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.error.ErrorEvent;
import com.symerex.client.connect.core.media.PlayableParams;
import com.symerex.client.connect.core.media.constants.MediaPlayerState;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.mediaengine.CaptionOptions;
import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.mediaengine.PlayerState;
import com.symerex.client.mediaengine.VideoView;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.vending.VendingManager;

import app.base.LayoutIds;
import app.base.ResIds;
import app.analytics.RemoteLogHub;
import app.playback.resolution.PlayerBase;
import app.player.live.PlayableParamsBuilder;
import app.player.live.VodPlayable;
import app.player.live.VodPlayer;
import app.player.PlayerListener;
import app.player.PlayerUtils;
import app.alert.ErrorAlert;
import d.a.a.a.b.analytics.Analytics;

public class DailymotionPlayer extends VodPlayer {

    /**
     * Set by createPlayer; every command sent to the page needs it to be non-null.
     */
    public WebView webView;
    /**
     * Playback position in whole seconds, updated only by timeupdate and ad_timeupdate events.
     */
    public int currentTimeSec;
    /**
     * Written into the embed URL's fullscreen parameter.
     */
    public boolean autoPlay = true;

    /**
     * Starts as STOPPED and is changed by handlePlayerEvent when content or an ad starts playing.
     */
    public MediaPlayerState playerState = MediaPlayerState.STOPPED;

    public DailymotionPlayer(final VideoOnDemandData mVodData,
            final Activity mActivity, final ViewGroup mContainer) {
        super(mVodData, null, mActivity, mContainer);
    }

    /**
     * Copies paramsBuilder into a VOD builder with autoplay off, a channel id chosen by
     * VendingManager from the item's sku ids, and a start position set from vodData.duration. The
     * requested position is then stored as startOffset, and the builder is cast through its clazz
     * before build.
     */
    @Override
    public PlayableParams createParams(final long pPosition) {
        PlayableParamsBuilder builder = (VodPlayable.VodBuilder) ((VodPlayable.VodBuilder) new VodPlayable.VodBuilder(activityRef.get().getApplicationContext(), vodData)
                .copyFrom(paramsBuilder).setAutoPlay(false)
                .setChannelId(VendingManager.getInstance().selectSku(vodData.sku_ids)))
                .setStartPosition(vodData.duration.longValue());
        builder.startOffset = pPosition;
        return ((VodPlayable.VodBuilder) (PlayableParamsBuilder) builder.clazz.cast(builder)).build();
    }

    @Override
    public long getMediaTime2() {
        // Returns seconds rather than a finer unit, because the value comes straight from
        // currentTimeSec.
        long time = currentTimeSec;
        RemoteLogHub.getInstance().logDebug("t", "getMediaTime() returning {}", Long.valueOf(time));
        return time;
    }

    @Override
    public boolean isPaused() {
        return playerState == MediaPlayerState.PAUSED;
    }

    @Override
    public boolean isPlaying() {
        // Ad playback sets PLAYING_AD, so it does not count as playing here.
        return playerState == MediaPlayerState.PLAYING_CONTENT;
    }

    @Override
    public PlayerListener createPlayer(final PlayableParams pPlayableParams,
            final float pRate) {

        // Clears any earlier views so that the container holds only the web view inflated next.
        if (container.getChildCount() > 0) {
            this.container.removeAllViews();
        }
        // inflate with attachToRoot true returns the container, so findViewById searches the
        // container for the new web view.
        this.webView = (WebView) LayoutInflater.from(activityRef.get().getApplicationContext())
                .inflate(LayoutIds.vevo_webview,
                        this.container, true)
                .findViewById(ResIds.playback_vevo_webView);

        // The settings and the event-intercepting client are applied only when mainHandler runs
        // this, which may be after the load below has been requested.
        this.mainHandler.post(new EmbedPlayerSetup(this));
        // The %s slots take, in order, the media id, the autoPlay flag as fullscreen, the app's
        // package name as app, and startPosition as start; for example, autoPlay true gives
        // fullscreen=true.
        final String finalUrl =
                String.format(
                        "https://www.dailymotion.com/embed/video/%s?html=1&fullscreen=%s&app=%s&api=location&start=%s&controls=false&endscreen-enable=false&sharing-enable=false&ui-logo=false&ui-start_screen_info=false",
                        pPlayableParams.getMediaId(),
                        autoPlay, activityRef.get().getApplicationContext().getPackageName(),
                        startPosition);

        // Stats use the playback count from before the increment, so each created player gets the
        // next number.
        this.initPlaybackStats(activityRef.get().getApplicationContext(),
                finalUrl,
                playableParams, PlayerBase.playbackCount);
        PlayerBase.playbackCount++;
        try {
            // mediaPlayer is assigned before load, so it is still returned if load fails and
            // onPlayerError is called.
            mediaPlayer = new PlayerControlBridge();
            mediaPlayer.load(finalUrl, null);
        } catch (final MediaException e) {
            onPlayerError(e.getMessage(), e.m_errno, null);
        }

        Analytics.initSessionInfo();
        Analytics.resetPlayback();
        // The analytics start position is always recorded as 0, whatever start value the URL
        // carries.
        Analytics.setVideoStartPosition(String.valueOf(0));
        Analytics.setVideoTitle(vodData.name);

        RemoteLogHub.getInstance().mediaStats.resetMediaStatsInfo();
        RemoteLogHub.getInstance().mediaStats.updateMediaStartedTimestamp();
        return mediaPlayer;
    }

    @Override
    public ErrorAlert.ErrorAlertBuilder buildTrackStats(final String pUrl,
            final long pParsePosition) {
        // getQueryParameter gives null when code or message is missing, and that null then flows
        // into the analytics call, the event and the alert.
        final Uri parse = Uri.parse(pUrl);
        final String message = parse.getQueryParameter("message");
        final String code = parse.getQueryParameter("code");

        Analytics.logTitledError("error_media", code, code, message);

        RemoteLogHub logHub = RemoteLogHub.getInstance();
        ErrorEvent event = new ErrorEvent(code, message, "Media Error");
        // Publishes the error on the log hub's event stream before the alert builder is returned.
        logHub.events.onNext(event);

        ErrorAlert.ErrorAlertBuilder errBuilder = new ErrorAlert.ErrorAlertBuilder(ErrorType.MEDIA_ERROR);
        errBuilder.title = code;
        errBuilder.message = message;
        errBuilder.analyticsCategory = "NONE";
        return errBuilder;
    }

    /*
     * Media player backed by the embedded web view.
     */
    private class PlayerControlBridge implements PlayerListener {
        @Override
        public void load(final String url,
                final VideoView vv) {
            // Loads the URL directly on the calling thread, unlike the control methods below,
            // which post their work.
            if (webView != null) {
                webView.loadUrl(url);
            }
        }

        @Override
        public void loadRange(final String url,
                final VideoView vv, final long start, final long end) {
            if (webView != null) {
                webView.loadUrl(url);
            }
        }

        @Override
        public void pause() {
            // Posted to mainHandler so the web view is used on that handler's thread; the null
            // check runs when the runnable executes, not when it is posted.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        sendPlayerCommand(DailymotionPlayer.this, "pause");
                    }
                }
            });
        }

        @Override
        public void play() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        sendPlayerCommand(DailymotionPlayer.this, "play");
                    }
                }
            });
        }

        @Override
        public void stop() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        // Cleans up the session before the page is replaced, so no further player
                        // events come from the old page.
                        cleanupSession();
                        webView.loadUrl("");
                    }
                }
            });
        }

        @Override
        public void seekTo2(final long pPosition) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Seeking to - " + pPosition);
                        // The position is passed through unchanged as a number, e.g. seekTo2(30)
                        // runs player.api("seek",30).
                        webView.loadUrl("javascript:player.api(\"seek\"," + String.valueOf(pPosition) + ")");
                    }
                }
            });
        }

        @Override
        public void release() {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "disableCaptions not supported");
        }

        @Override
        public void setDataSource(final String pFinalUrl) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "updateAccessToken() not supported");
        }

        @Override
        public String[] getTrackNames() {
            return new String[0];
        }

        @Override
        public void setPlaybackSpeed(final float pRate) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "setAudioVolume() not supported");
        }

        @Override
        public float getSpeed() {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "getAudioVolume() not supported");
            return 1.0f;
        }

        @Override
        public void setCaptionOptions(final CaptionOptions pCaptionOptions) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "enableCaptions not supported");
        }

        @Override
        public PlayerState getState() {
            PlayerState playerCurrentState = PlayerState.CLOSED;
            // Maps MediaPlayerState ordinals 0, 1, 3 and 4 to PLAY and 2 to PAUSED; 5 to 7 and any
            // other ordinal give CLOSED.
            switch (playerState.ordinal()) {
                case 0:
                case 1:
                case 3:
                case 4:
                    playerCurrentState = PlayerState.PLAY;
                    break;
                case 2:
                    playerCurrentState = PlayerState.PAUSED;
                    break;
                case 5:
                case 6:
                case 7:
                    playerCurrentState = PlayerState.CLOSED;
                    break;
                default:
                    break;
            }
            return playerCurrentState;
        }

        @Override
        public long getDuration() {
            return PlayerUtils.durationOf(this);
        }

        @Override
        public long getPosition() {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "getPosition() not supported");
            // Always returns 0; the current time is available through getMediaTime2 instead.
            return 0;
        }
    }

    /**
     * Runs the command as JavaScript inside the embedded page, e.g. "pause" becomes
     * javascript:player.api("pause"); webView must not be null.
     */
    public static void sendPlayerCommand(DailymotionPlayer player, String command) {
        player.webView.loadUrl("javascript:player.api(\"" + command + "\")");
    }

    public static void handlePlayerEvent(final DailymotionPlayer pPlayer, final String eventName,
            final Uri pUrl2) {
        // Lowercasing makes the match case-insensitive, so "TimeUpdate" is handled like
        // "timeupdate"; unknown events are ignored.
        switch (eventName.toLowerCase()) {
            case "timeupdate":
            case "ad_timeupdate":
                // The time must be a numeric query value; the cast truncates fractional seconds,
                // so 12.9 becomes 12.
                pPlayer.currentTimeSec = (int) Float.parseFloat(pUrl2.getQueryParameter("time"));
                break;
            case "durationchange":
                final int durationSec = (int) Float.parseFloat(pUrl2.getQueryParameter("duration"));
                RemoteLogHub.getInstance().log("t", EventConstants.LogLevel.DEBUG, "onMediaDuration() : duration (seconds) = {}", durationSec);
                pPlayer.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The duration is posted to mainHandler rather than reported on the web
                        // view client's thread.
                        pPlayer.notifyDuration(durationSec);
                    }

                });
                break;
            case "playing":
                RemoteLogHub.getInstance().log("t", EventConstants.LogLevel.DEBUG, "onPlaying(), mCurrentState:" + pPlayer.playerState);
                // handlePlaying runs before the state changes, so during that call playerState
                // still holds the previous state logged above.
                pPlayer.handlePlaying();
                pPlayer.playerState = MediaPlayerState.PLAYING_CONTENT;
                break;
            case "started":
                RemoteLogHub.getInstance().log("t", EventConstants.LogLevel.DEBUG, "onStarted()");
                pPlayer.handleStarted();
                break;
            case "stopped":
                pPlayer.cleanupSession();
                break;
            case "waiting":
                RemoteLogHub.getInstance().log("t", EventConstants.LogLevel.DEBUG, "onBuffering()");
                pPlayer.notifyBufferingStart();
                break;
            case "pause":
            case "ad_pause":
                pPlayer.handlePaused();
                break;
            case "end":
                pPlayer.handleEndOfMedia();
                break;
            case "ad_play":
                RemoteLogHub.getInstance().log("t", EventConstants.LogLevel.DEBUG, "onAdPlaying(), mCurrentState:" + pPlayer.playerState);
                pPlayer.handlePlaying();
                pPlayer.playerState = MediaPlayerState.PLAYING_AD;
                break;
            case "ad_start":
                // Reports a fixed progress of 0 when an ad starts, after switching the state to
                // PLAYING_AD.
                final int durationSeconds = 0;
                RemoteLogHub.getInstance().log("t", EventConstants.LogLevel.DEBUG, "onADStartDM() : duration = {}", durationSeconds);
                pPlayer.playerState = MediaPlayerState.PLAYING_AD;
                pPlayer.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pPlayer.notifyProgress(durationSeconds);
                    }
                });
                break;
            case "ad_end":
                RemoteLogHub.getInstance().log("t", EventConstants.LogLevel.DEBUG, "onADEnd()");
                pPlayer.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // At the end of an ad, listeners are notified on mainHandler; playerState
                        // stays PLAYING_AD until the next playing event.
                        pPlayer.notifyListeners();
                    }

                });
                break;
            case "error":
                // The whole event URL becomes the error description, and the error code passed on
                // is always 0.
                String description = pUrl2.toString();
                RemoteLogHub.getInstance().log("t", EventConstants.LogLevel.ERROR, "onError() : description = {} : errorCode = {}", description, null);
                pPlayer.onPlayerError(description, 0L, null);
                break;
            default:
                break;
        }
    }
}
