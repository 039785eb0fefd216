/*
 * Wraps one media-engine player for a view container, turns the engine's callbacks into
 * notifications for registered PlaybackListener objects, and keeps the watch-time, seek and
 * analytics bookkeeping for each stream. startPlayback2 builds the PlayableParams and hands this
 * object to PlaybackStarter, while createPlayer builds the engine configuration and a shared HTTP
 * client, loads the resolved URL and registers for token refreshes. Engine events such as playing,
 * paused, buffering, stream stats, errors and end of media update shared fields such as
 * playStartTime, playedDuration, hasError and playbackStats. reportPlaybackEnd reads those fields
 * to send analytics hits and fill the remote log when playback ends. stopPlayback2 stops the
 * engine on the main thread, while cleanupSession ends any stream session before cleanupPlayer
 * releases HDMI, audio focus and listeners. Subclasses supply the parameters, media label, raw
 * position, content id, subtitle languages and first-play behaviour.
 */
package app.playback.resolution;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.TimingLogger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.android.gms.analytics.HitBuilders;
import com.symerex.client.auth.AuthController;
import com.symerex.client.auth.AuthErrorInterceptor;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;
import com.symerex.client.connect.core.log.event.media.BlackoutShownEvent;
import com.symerex.client.connect.core.log.event.media.PlaybackEndedEvent;
import com.symerex.client.connect.core.log.event.payload.BufferingInfo;
import com.symerex.client.connect.core.log.event.payload.MediaInfo;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.media.PlayableParams;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.core.media.playback.PlaybackHDMIListener;
import com.symerex.client.connect.core.media.streammanager.StreamSessionManager;
import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.mediaengine.PlayerBufferingCause;
import com.symerex.client.mediaengine.PlayerState;
import com.symerex.client.mediaengine.PlayerType;
import com.symerex.client.mediaengine.VideoView;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.interceptors.CurlLoggerInterceptor;
import com.symerex.client.util.NetworkUtil;

import app.alert.ErrorAlert;
import d.a.a.a.b.analytics.Analytics;
import app.client.core.mobile.base.analytics.dimensions.SessionInfo;
import app.auth.RefreshResult;
import app.auth.refresh.RefreshHelper;
import app.auth.refresh.TokenRefreshListener;
import app.content.AppUtils;
import app.content.ServerConfig;
import app.di.AppComponent;
import app.analytics.RemoteLogHub;
import app.overrides.v1.DnsOverrider;
import app.overrides.v1.QuerySortInterceptor;
import app.captions.ClosedCaptionManager;
import app.captions.ControlsListener;
import app.captions.MediaInitParams;
import app.captions.PlaybackAlerts;
import app.captions.PlaybackListener;
import player.audio.AudioTrackHolder;
import app.media.engagement.EngagementTracker;
import app.media.stats.MediaStats2;
import com.symerex.client.mediaengine.CaptionOptions;
import app.player.PlayerFactory;
import app.player.PlayerListener;
import app.player.SourceConfig;
import app.player.exo2.Exo2Player;
import app.player.listener.EngineConfig;
import app.player.listener.PlayerCallback;
import app.player.listener.PlayerEvents;
import app.player.policy.ImageSource;
import app.track.model.AudioTrackKey;
import app.session.SessionManager;
import app.settings.AppConfigOverrides;
import app.subscribe.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

import rx.schedulers.Schedulers;

import okhttp3.OkHttpClient;

/**
 * Base for a player screen: it is the engine's PlayerEvents sink and a ControlsListener, and most
 * listener fan-out is posted to mainHandler so UI listeners run on the main thread.
 */
public abstract class PlayerBase implements ControlsListener, PlayerEvents {
    public static final Logger logger = org.slf4j.LoggerFactory.getLogger("ACCESSTOKEN");

    public static final String logTag = "b0";
    /**
     * Shared engine settings for every instance; while this is null, createPlayer returns null and
     * no player is built.
     */
    public static MediaInitParams defaultConfig;
    /**
     * One HTTP client shared by every instance, built lazily in buildMediaConfig and dropped in
     * onPlayerError so the next player gets a fresh client and connection pool.
     */
    public static OkHttpClient okHttpClient;
    public boolean initialized = true;
    public boolean hasError = false;
    /**
     * Set on end of media and cleared again by startPlayback2 for the next stream.
     */
    public boolean endOfMedia = false;
    /**
     * Start point in seconds from the last startPlayback2 call; resumePlayback restarts from here
     * when no player exists.
     */
    public long startPosition = 0;
    /**
     * When true, startPlayback2 only logs a warning and builds nothing.
     */
    public boolean terminated = false;
    /**
     * Cleared at the start of startPlayback2 and set again by handleStarted and handlePlaying.
     */
    public boolean hasPlayed = false;
    public MediaSessionType sessionType;
    public List<AudioTrackKey> audioTracks = null;
    public AudioTrackKey selectedAudioTrack = null;
    /**
     * Speed reapplied to the engine by restorePlayback when a blackout ends.
     */
    public float playbackSpeed = 1f;
    /**
     * While true, the analytics and remote-log updates in the handlers and reportPlaybackEnd are
     * skipped.
     */
    public boolean released = false;
    /**
     * True between handlePlaying and stopPlayback2; getMediaTime2 only polls the engine while this
     * is set.
     */
    public boolean playbackActive = false;
    /**
     * Pending seek target in seconds; -1 together with seekOrigin means no seek is being tracked.
     */
    public long seekPosition = -1;
    /**
     * Position in seconds when the last seek was issued; getMediaTime2 compares it with
     * seekPosition to tell forward from backward seeks.
     */
    public long seekOrigin = -1;
    /**
     * Last engine position in seconds read by getMediaTime2, and the value returned when nothing
     * fresher is known.
     */
    public long lastPositionSeconds;

    public final ViewGroup container;
    public PlayerListener mediaPlayer;

    /**
     * Static counter across instances; createPlayer passes the current value to initPlaybackStats
     * and then increments it, so the first player gets 1.
     */
    public static int playbackCount = 1;
    public StreamSessionManager streamSessionManager;
    public PlaybackHDMIListener hdmiListener;
    public AudioFocusController audioFocusHandler;
    public PlayableParams playableParams;
    /**
     * Cleared when a new stream loads and by cleanupPlayer, and set by handlePlaying; onFirstPlay
     * runs only on the transition from false.
     */
    public boolean started;
    /**
     * Held weakly so the player does not keep a finished activity alive; every use checks get()
     * for null first.
     */
    public final WeakReference<Activity> activityRef;
    public View blackoutView;
    public final PlayerType playerType;
    public final Handler mainHandler;
    /**
     * Stats for the current stream, replaced by initPlaybackStats in createPlayer; several
     * handlers dereference it, so they assume a player has been created.
     */
    public MediaStats2 playbackStats;
    public final LoginController loginController;
    public final AuthController authController;
    public EngagementTracker watchdog;
    public TimingLogger timingLogger;

    public String sourceUrl;
    public PlayerBufferingCause bufferingStatus;
    public final Set<PlaybackListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Accumulated play time in milliseconds, summed from playStartTime intervals.
     */
    public long playedDuration = 0;
    /**
     * Server time when the current play interval began, or 0 when not playing; handlePaused and
     * reportPlaybackEnd add now minus this value to playedDuration.
     */
    public long playStartTime = 0;
    /**
     * Server time when the current stream was loaded; handlePlaying uses it once to record the
     * startup delay.
     */
    public long segmentStartTime = 0;

    /**
     * Registered in createPlayer and removed in stopPlayback2; after a refresh it gives the engine
     * the newly stored access token through setDataSource.
     */
    public final TokenRefreshListener tokenListener = new TokenRefreshListener() {
        @Override
        public void onTokenRefreshed(RefreshResult result) {
            final String newToken = authController.getStoredAccessToken();
            logger.debug("attempting to set new access token on player");
            if (mediaPlayer != null) {
                mediaPlayer.setDataSource(newToken);
                logger.debug("access token set successful!");
            } else {
                logger.debug("could not set new access token! mPlayer == null!");
            }
        }
        @Override
        public void onTokenRefreshFailed(RefreshResult result) {
            // A failed refresh is passed on to RefreshHelper together with this listener.
            RefreshHelper.validateRefreshResult(this, result);
        }
    };


    /**
     * Derives playerType from the media type's transport and sets up the main-thread Handler, auth
     * controllers and engagement tracker; nothing is played until startPlayback2.
     */
    public PlayerBase(Activity activity, ViewGroup container, MediaConstants.MEDIA_TYPE mediaType) {
        activityRef = new WeakReference<>(activity);
        this.container = container;
        mainHandler = new Handler(Looper.getMainLooper());
        playerType = PlaybackAlerts.getPlayerType2(
                PlaybackAlerts.getTransport(mediaType));
        // The login controller comes from the app's global component, which is cast to
        // RestClientComponent here.
        loginController = ((AppComponent.RestClientComponent) AppManager.component).getLoginController();
        authController = loginController.getAuthController();
        // The tracker reads playback time back from this instance through PlaybackTimeSource.
        watchdog = new EngagementTracker(new PlaybackTimeSource(this));
    }

    /**
     * called on pause
     */
    public void handlePaused() {

        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.VERBOSE, "onPaused()");
        // Closes the current play interval: a play starting at 10000 and paused at 25000 adds
        // 15000 ms to playedDuration, and zeroing playStartTime keeps a second pause from counting
        // it again.
        if (playStartTime > 0) {
            playedDuration += TimeUtil.serverNowMillis() - playStartTime;
            // reset counter
            playStartTime = 0;
        }
        if (streamSessionManager != null) {
            streamSessionManager.onStreamPaused();
        }
        // Listener calls are posted so they run on the main thread, whatever thread the engine
        // reported from.
        mainHandler.post(() -> {
            for (PlaybackListener listener : listeners) {
                listener.onPaused();
            }
        });
    }

    /**
     * called when the player starts playing
     */
    public void handlePlaying() {
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.DEBUG, "onPlaying()");
        hasPlayed = true;
        // Only the first play after a load records a startup delay: loaded at 50000 and playing at
        // 51200 gives startTime 1200 ms, and zeroing segmentStartTime stops later resumes from
        // overwriting it.
        if (segmentStartTime > 0) {
            playbackStats.startTime = TimeUtil.serverNowMillis() - segmentStartTime;
            segmentStartTime = 0;
        }
        // Starts a new timed interval that handlePaused or reportPlaybackEnd will close.
        playStartTime = TimeUtil.serverNowMillis();

        // onFirstPlay runs once per loaded stream, because started stays true until handleStarted
        // or cleanupPlayer clears it.
        if (!released && !started) {
            onFirstPlay();
        }
        started = true;
        playbackActive = true;
        mainHandler.post(() -> {
            for (PlaybackListener listener : listeners) {
                listener.onResumed();
            }
        });
    }

    /**
     * called right before a new stream is loaded
     */
    public void handleStarted() {
        // Clearing started here lets the next handlePlaying count as a first play for the new
        // stream.
        started = false;
        hasPlayed = true;
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.DEBUG, "onStarted()");

        if (!released) {
            // Marks the remote-log end reason as not ended until a stop, error or end of media
            // overwrites it.
            MediaStats mediaStats = RemoteLogHub.getInstance().mediaStats;
            mediaStats.VideoEndReason = "PLAYBACK_NOT_ENDED";
        }

        // Timestamp that handlePlaying turns into the startup delay.
        segmentStartTime = TimeUtil.serverNowMillis();
        // Runs on the caller's thread, unlike most notifications, and hands the freshly created
        // playbackStats to each listener.
        for (PlaybackListener listener : listeners) {
            listener.onEvent(playbackStats);
        }

    }

    /**
     * ends the stream session, if any, and then cleans up the player
     */
    public void cleanupSession() {
        // With a stream session, the stop action runs first and cleanupPlayer follows on the main
        // thread; doOnTerminate makes cleanup run whether the stop completes or fails.
        if (streamSessionManager != null) {
            rx.Completable.fromAction(new StreamStopAction(streamSessionManager))
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnTerminate(() -> cleanupPlayer())
                    .subscribe();
        } else {
            cleanupPlayer();
        }
    }

    public void resumePlayback() {
        // Posted to the main thread because startPlayback2 throws when called from any other
        // thread.
        mainHandler.post(() -> {
            RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.VERBOSE, "resumePlayback playbackInstance:{}", mediaPlayer);
            // A paused engine is resumed in place; a missing engine is rebuilt from startPosition
            // at normal speed; any other state is left alone.
            if (mediaPlayer != null && mediaPlayer.getState() == PlayerState.PAUSED) {
                try {
                    mediaPlayer.play();
                } catch (MediaException e) {
                    // Engine failures go through onPlayerError, which drops recoverable codes and
                    // otherwise stops playback and tells listeners.
                    onPlayerError(e.getMessage(), e.m_errno, null);
                }
            } else if (mediaPlayer == null) {
                startPlayback2(startPosition, 1.0f);
            }
        });
    }

    /**
     * it's a guarded impl which always runs on main thread
     */
    public void stopPlayback2() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.VERBOSE, "player instance {} stopPlayback() playbackInstance:{}", PlayerBase.this, mediaPlayer);
                // Cancels the engagement tracker's pending tick and resets its count so no ticks
                // fire after the stop.
                EngagementTracker tracker = watchdog;
                Handler handler = tracker.handler;
                if (handler != null) {
                    handler.removeCallbacks(tracker.tickRunnable);
                    tracker.tickCount = 0;
                }
                // Cleared before the engine stops, so getMediaTime2 stops polling the engine from
                // now on.
                playbackActive = false;
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.stop();
                    } catch (MediaException e) {
                        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.DEBUG, e.getMessage());
                        onPlayerError(e.getMessage(), e.m_errno, null);
                    }
                }
                // Detaches this player from the params that startPlayback2 attached it to.
                if (playableParams != null) {
                    playableParams.setPlayer(null);
                }

                RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.INFO, "stopPlayback: unregistering token listener");
                // Pairs with the registration in createPlayer, so a later token refresh no longer
                // touches this player.
                authController.removeTokenStatusListener(tokenListener);
            }
        });
    }

    public void updateCcSettings() {
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.DEBUG, "update CC Settings");
        // Nothing to apply before an engine exists.
        if (mediaPlayer == null) return;

        CaptionOptions options = ClosedCaptionManager.INSTANCE.getCcOptions();
        try {
            // Caption options go to the engine only when captions are enabled and this is the main
            // session.
            if (ClosedCaptionManager.INSTANCE.getCaptionsEnabled()
                    && sessionType == MediaSessionType.MAIN) {
                mediaPlayer.setCaptionOptions(options);
            } else {
                mediaPlayer.release();
            }
        } catch (MediaException e) {
            onPlayerError(e.getMessage(), e.m_errno, null);
        }
    }

    /**
     * listeners is a CopyOnWriteArraySet, so loops over it see a snapshot and tolerate listeners
     * being added or removed meanwhile.
     */
    public void addListener(PlaybackListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlaybackListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * Called by the player when playback is paused.
     */
    @Override
    public void onPlayerStopped(final PlayerListener playback) {

        // Forwards the engine's stop callback into the pause bookkeeping, closing the current play
        // interval.
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.VERBOSE, "onPaused ");

        handlePaused();
    }

    /**
     * Called by the player when it is destroyed.
     */
    @Override
    public void onPlayerPrepared(final PlayerListener playback) {
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.VERBOSE, "onDestroy ");

        // The end-of-playback report runs on a computation thread, while cleanupSession goes on at
        // once on this thread; the report reads fields such as playStartTime and playbackStats,
        // and cleanupPlayer does not reset them.
        rx.Completable.fromAction(this::reportPlaybackEnd)
                .subscribeOn(Schedulers.computation())
                .subscribe();

        cleanupSession();
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().getApplicationContext();
            AppUtils.doNothing();
        }
    }

    /**
     * Provides current MediaEngine player state
     *
     * @return player state
     */
    public PlayerState getPlayerState() {
        // With no engine the state reads as CLOSED, so callers never get null.
        return mediaPlayer != null ? mediaPlayer.getState() : PlayerState.CLOSED;
    }

    /**
     * Convenience method to provide playback state of the player
     *
     * @return true if player is in pause state; otherwise false
     */
    public boolean isPaused() {
        return mediaPlayer != null && mediaPlayer.getState() == PlayerState.PAUSED;
    }

    /**
     * Convenience method to provide playback state of the player
     *
     * @return true if player is playing ; otherwise false
     */
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.getState() == PlayerState.PLAY;
    }

    /**
     * Runs on the caller's thread, unlike the posted notifications.
     */
    public void notifyListeners() {
        for (PlaybackListener listener : listeners) {
            listener.onStarted();
        }
    }

    public void pausePlayback2() {
        // The pause counter is kept only while not released, and is counted even when no engine
        // exists.
        if (!released) RemoteLogHub.getInstance().mediaStats.updateCount("pause");
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.VERBOSE, "pausePlayback()");
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
            } catch (MediaException e) {
                onPlayerError(e.getMessage(), e.m_errno, null);
            }
        }
    }

    /**
     * Removes the overlay at once on the caller's thread; clearBlackout does the same posted to
     * the main thread.
     */
    public void removeBlackoutView() {
        if (blackoutView != null) {
            container.removeView(blackoutView);
            blackoutView = null;
        }
    }

    /**
     * Ends a blackout: the overlay view is removed and the speed saved when it was shown is
     * restored.
     */
    public void restorePlayback() {
        removeBlackoutView();
        if (mediaPlayer != null) {
            mediaPlayer.setPlaybackSpeed(playbackSpeed);
        }
    }

    public void reportPlaybackEnd() {
        // Closes an interval still open when playback ends; playStartTime is not reset here.
        if (playStartTime > 0) {
            playedDuration += TimeUtil.serverNowMillis() - playStartTime;
        }
        // endTime is the total watch time in milliseconds, not a timestamp.
        playbackStats.endTime = playedDuration;
        if (released) return;

        // hasError is set by onMediaInternalError2, so playback stopped by an engine error reports
        // an error end reason with the last stall time, or "NA" when the stall time is -1.
        if (hasError) {
            Analytics.setEndReason("error");
            RemoteLogHub.getInstance().mediaStats.setEndReason(MediaStats.EndReason.ERROR,
                    playbackStats.lastStallTime == -1 ? "NA" : Long.toString(playbackStats.lastStallTime));
        } else {
            Analytics.setEndReason("user");
            MediaStats mediaStats = RemoteLogHub.getInstance().mediaStats;
            mediaStats.VideoEndReason = "USER";
            mediaStats.VideoEndReasonDetail = "STOP";
        }
        final MediaStats2 stats = playbackStats;
        // Only streams that reached handlePlaying and have stats are reported further; the end
        // reason above is still set for the rest.
        if (!started || stats == null) return;
        Analytics.setSubtitleLanguages(getSubtitleLanguages());
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.VERBOSE, "log video stopped");

        SessionInfo dimensions = Analytics.sessionInfo;
        // The formatted local date and the current epoch milliseconds go into session dimensions
        // by index.
        String formattedDate = TimeUtil.formatMillis("yyyyMMddhhmmss", System.currentTimeMillis());

        dimensions.setDimension(13, Long.toString(System.currentTimeMillis()));
        dimensions.setDimension(70, formattedDate);

        MediaStats log = RemoteLogHub.getInstance().mediaStats;
        log.MediaLastTimestamp = log.getCurrentServerTimeMillis();

        String label = getMediaLabel();
        long duration = stats.endTime;

        // The subclass's raw position is recorded as the last position both for analytics and for
        // the remote log.
        Analytics.setVideoLastPosition(Long.toString(getRawPosition()));
        RemoteLogHub.getInstance().mediaStats.VideoLastPosition = Long.toString(getRawPosition());

        Analytics.sessionInfo.setDimension(1, String.valueOf(stats.startTime));
        Analytics.setVideoEndTime(String.valueOf(duration));

        dimensions.setDimension(10, String.valueOf(stats.bitrate));
        dimensions.setDimension(11, String.valueOf(stats.droppedFrames));
        dimensions.setDimension(66, stats.networkLabel);
        // The seek and pause counters gathered during playback are copied into dimensions before
        // they are reset below.
        dimensions.setDimension(24, RemoteLogHub.getInstance().mediaStats.FastForwardCount);
        dimensions.setDimension(25, RemoteLogHub.getInstance().mediaStats.RewindCount);
        dimensions.setDimension(26, RemoteLogHub.getInstance().mediaStats.PauseCount);

        String bufferingDuration = String.valueOf(stats.getTotalBufferingTime());

        String bufferingCount = String.valueOf(stats.getBufferingCount());

        Analytics.videoInfo.setDimension(6, bufferingDuration);
        Analytics.videoInfo.setDimension(7, bufferingCount);

        BufferingInfo bufferingInfo = RemoteLogHub.getInstance().bufferingInfo;
        // Remote-log buffering time is in whole seconds, so 2500 ms of total buffering becomes 2.
        bufferingInfo.BufferingDurationTotalSeconds = stats.getTotalBufferingTime() / 1000L;
        bufferingInfo.BufferingOccurrences = stats.getBufferingCount();

        // The remote-log media stats take the collected values before the end event is published.
        RemoteLogHub.getInstance().mediaStats.update(stats);
        if (!Analytics.analyticsEnabled) {
            RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN, "Analytics not enabled");
        } else {
            RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.DEBUG, "log video end event for \"{}\"", label);
            // Each hit carries the session, device, common, content, video and stream dimensions,
            // applied in that order before sending.
            HitBuilders.HitBuilder eventBuilder = Analytics.createEventBuilder("video", "video end").setLabel(label);

            Analytics.sessionInfo.apply(eventBuilder);
            Analytics.deviceInfo.apply(eventBuilder);
            Analytics.commonInfo.apply(eventBuilder);
            Analytics.contentInfo.apply(eventBuilder);
            Analytics.videoInfo.apply(eventBuilder);
            Analytics.streamInfo.apply(eventBuilder);
            Analytics.tracker.send(eventBuilder.build());
        }
        updateMediaInfo(stats);
        // Subscribers on the media event bus learn that playback has ended.
        RemoteLogHub.getInstance().eventBus.mediaEvents.onNext(new PlaybackEndedEvent());

        // Counters go back to their defaults after being reported, so the next playback starts
        // counting from scratch.
        MediaStats counters = RemoteLogHub.getInstance().mediaStats;
        counters.FastForwardCount = MediaStats.DEFAULT_INT;
        counters.RewindCount = MediaStats.DEFAULT_INT;
        counters.PauseCount = MediaStats.DEFAULT_INT;

        if (!Analytics.analyticsEnabled) {
            RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN, "Analytics not enabled");
        } else {
            // Each timing hit is sent only when analytics is enabled, and is given the media label
            // and the same dimension sets as the end event.
            HitBuilders.HitBuilder bufferingDurationEvent = new HitBuilders.TimingBuilder("video", "Buffering Duration", duration).setLabel(label);
            Analytics.sessionInfo.apply(bufferingDurationEvent);
            Analytics.deviceInfo.apply(bufferingDurationEvent);
            Analytics.commonInfo.apply(bufferingDurationEvent);
            Analytics.contentInfo.apply(bufferingDurationEvent);
            Analytics.videoInfo.apply(bufferingDurationEvent);
            Analytics.streamInfo.apply(bufferingDurationEvent);
            Analytics.tracker.send(bufferingDurationEvent.build());
        }

        if (!Analytics.analyticsEnabled) {
            RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN, "Analytics not enabled");
        } else {
            HitBuilders.HitBuilder watchDurationEvent = new HitBuilders.TimingBuilder("video", "Video Watch Duration", duration).setLabel(label);
            Analytics.sessionInfo.apply(watchDurationEvent);
            Analytics.deviceInfo.apply(watchDurationEvent);
            Analytics.commonInfo.apply(watchDurationEvent);
            Analytics.contentInfo.apply(watchDurationEvent);
            Analytics.videoInfo.apply(watchDurationEvent);
            Analytics.streamInfo.apply(watchDurationEvent);
            Analytics.tracker.send(watchDurationEvent.build());
        }
    }

    public void notifyBufferingStart() {
        mainHandler.post(() -> {
            for (PlaybackListener listener : listeners) {
                listener.onBuffering();
            }
        });
    }

    /**
     * called when the end of media is reached
     */
    public void handleEndOfMedia() {
        // The flag, end reason, listener calls and stop all run on the main thread in this order.
        mainHandler.post(() -> {
        endOfMedia = true;
        // The end reason is recorded only while not released, so the remote log tells a finished
        // stream from a user stop.
        if (!released) {
            Analytics.setEndReason("end_of_media");

            MediaStats mediaStats = RemoteLogHub.getInstance().mediaStats;
            mediaStats.VideoEndReason = "END_OF_MEDIA";
            mediaStats.VideoEndReasonDetail = "content_ended";
        }
        for (PlaybackListener listener : listeners) {
            listener.onPrepared();
        }
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.VERBOSE, "onEndOfMedia() calling stopPlayback()");
        // stopPlayback2 posts again, so the actual stop runs in a later main-thread message after
        // the listeners have been told.
        stopPlayback2();
        });
    }

    public final void startPlayback2(final long tsSeconds, final float playbackSpeed) {

        // Fails fast off the main thread; resumePlayback and similar callers post to mainHandler
        // before calling.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("should only call startPlayback() from main thread");
        }
        hasPlayed = false;
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.VERBOSE, "player instance {} startPlayback({}) playbackInstance:{}", this, tsSeconds, mediaPlayer);
        final Activity activity = activityRef.get();
        // Nothing is built after termination or once the activity has been collected; both cases
        // are only logged.
        if (!terminated && activity != null) {
            // The subclass builds the params for the start point, and this player and the session
            // type are attached before PlaybackStarter sees them.
            playableParams = createParams(tsSeconds);
            playableParams.setPlayer(this);
            playableParams.setSessionType(sessionType);
            this.startPosition = tsSeconds;
            endOfMedia = false;
            // Only the main session takes an audio focus controller, which cleanupPlayer later
            // releases.
            if (sessionType == MediaSessionType.MAIN) {
                audioFocusHandler = new AudioFocusController(activity);
            }

            // The last argument is true only for the HLS_EXO player type.
            PlaybackStarter.INSTANCE.acquireSessionAndPlay(activity,
                    this, playbackSpeed, playerType == PlayerType.HLS_EXO);

        } else {
            RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.WARN, "startPlayback either terminated {} or has null activity {}", terminated, activity);
        }

    }

    public PlayerListener createPlayer(PlayableParams playableParams,
                                       float playbackSpeed) {
        Activity activity = activityRef.get();
        MediaInitParams config = defaultConfig;
        // Returns null without building anything when the shared config, the SKU id or the
        // activity is missing.
        if (config != null && playableParams.getSkuId() != null && activity != null) {
            try {
                Exo2Player player = PlayerFactory.createPlayer(activity, playerType,
                        this,
                        buildMediaConfig(activity.getApplicationContext(),
                                config, playableParams));
                // The engine is stored before loading so callbacks fired during loadRange already
                // see mediaPlayer.
                mediaPlayer = player;
                player.skuId = playableParams.getSkuId();
                player.logDebug("set current SKU = " + player.skuId);

                final String playbackUrl = resolveUrl(playerType, playableParams);

                // Stats are rebuilt before handleStarted, because handleStarted hands
                // playbackStats to the listeners.
                initPlaybackStats(activity.getApplicationContext(),
                        playbackUrl, this.playableParams, playbackCount);
                playbackCount++;
                Integer.toString(playbackCount);
                handleStarted();
                RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.DEBUG, "Playing url: " + playbackUrl);
                // Start positions are in seconds and the engine wants milliseconds, with negatives
                // clamped: -5 becomes 0 and 30 becomes 30000.
                mediaPlayer.loadRange(playbackUrl, (VideoView) container,
                        Math.max(0L, playableParams.getStartPosition()) * 1000L, 0L);

                mediaPlayer.setPlaybackSpeed(playbackSpeed);
                RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.DEBUG, "registering token status listener");
                // From here on a token refresh gives the engine the new token, until stopPlayback2
                // unregisters it.
                authController.addTokenStatusListener(tokenListener);
            } catch (MediaException e) {
                // A failed build is reported through onPlayerError and the caller gets null.
                onPlayerError(e.getMessage(), e.m_errno, null);
                return null;
            }
            // Passing timeout true resets the start-of-playback analytics for the new stream.
            onControlsVisibilityChanged(false, true);
            return mediaPlayer;
        }
        return null;
    }

    /**
     * Updates the media info and, for a new playback, resets the start of playback analytics.
     */
    @Override
    public void onControlsVisibilityChanged(boolean visible, boolean timeout) {
        // Runs for every call, and reads playableParams and playbackStats, so it needs both to be
        // set.
        updateMediaInfo(playbackStats);
        // Only a timeout call with released false goes on to reset analytics; other calls stop
        // after the media info update.
        if (!timeout) return;
        if (released) return;

        Analytics.resetPlayback();
        Analytics.setVideoStartPosition(String.valueOf(getRawPosition()));
        RemoteLogHub.getInstance().mediaStats.resetMediaStatsInfo();
        RemoteLogHub.getInstance().mediaStats.VideoStartPosition = String.valueOf(getRawPosition());
        RemoteLogHub.getInstance().mediaStats.updateMediaStartedTimestamp();
    }

    /**
     * Called by the player when the end of media is reached.
     */
    @Override
    public void onPlayerReady(final PlayerListener playback) {
        // The engine's ready callback is treated as end of media here.
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.VERBOSE, "endOfMediaEvent ");
        handleEndOfMedia();
    }

    /*
    * Interface to notify listeners about video playback duration.
    * */
    public void notifyDuration(final int duration) {
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.VERBOSE, "onMediaDuration() : duration = {}", duration);
        // Runs on the caller's thread and passes the duration on unchanged.
        for (PlaybackListener listener : listeners) {
            listener.onStatusChanged(duration);
        }
    }

    /**
     * Called by the player when playback resumes.
     */
    @Override
    public void onPlayerPaused(final PlayerListener playback) {
        // Tells the stream session that playback is resuming; the play interval itself is
        // restarted by handlePlaying.
        if (streamSessionManager != null) {
            streamSessionManager.onStreamResuming();
        }
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.VERBOSE, "onResumed ");
    }

    public void onBehindLiveWindow(PlayerCallback source) {
        Object state = mediaPlayer != null ? mediaPlayer.getState() : "not initialed";
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.VERBOSE, "BehindLiveWindowEvent player state == {}", state);
    }

    @Override
    public void onSourceLoaded(PlayerCallback source) {
        // Timing splits are recorded only when a timing logger has been set.
        if (timingLogger != null) {
            timingLogger.addSplit("(media lib) source loaded");
        }
    }

    /*
    * Interface to notify listeners when Media Player buffers.
    * */
    @Override
    public void onPlayerBuffering(final PlayerListener playback, final PlayerBufferingCause bufferingCause) {
        if (timingLogger != null) {
            timingLogger.addSplit("(media lib) buffering start event");
        }
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.VERBOSE, "bufferingStartEvent caused by {} ", bufferingCause.toString());
        // Kept so other code can read why the last buffering began.
        bufferingStatus = bufferingCause;
        notifyBufferingStart();
    }

    /*
    * Interface to notify listeners when bufferingEndEvent has occured.
    * */
    @Override
    public void onPlayerCompleted(final PlayerListener playback) {
        if (timingLogger != null) {
            timingLogger.addSplit("(media lib) buffering end event");
        }
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.VERBOSE, "bufferingEndEvent ");
        // Buffering end is delivered to listeners as onCompleted on the main thread.
        mainHandler.post(() -> {
        for (PlaybackListener listener : listeners) {
            listener.onCompleted();
        }
        });
    }

    @Override
    public void onPlayerStarted(final PlayerListener playback) {
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.VERBOSE, "onPlaying ");
        if (timingLogger != null) {
            timingLogger.addSplit("(media lib) onPlaying");
        }
        // Play accounting, first-play handling and the resumed notification all happen in
        // handlePlaying.
        handlePlaying();
    }

    @Override
    public void onPlayerError(final PlayerListener playback, MediaException e) {
        Object state = mediaPlayer != null ? mediaPlayer.getState() : "uninitial";
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.ERROR, "errorEvent() : player state = {} description = {}", state, e.getMessage());
        // The engine error is logged with the current state and then goes through the common error
        // path.
        onPlayerError(e.getMessage(), e.m_errno, null);
    }

    @Override
    public void onStreamInfo(final PlayerCallback source, final app.media.stats2.MediaStats2 stats) {
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.VERBOSE, "onMediaStats() : stats = %s", stats.toString());

        MediaStats2 currentStats = playbackStats;
        currentStats.droppedFrames = stats.bytesReceived;

        final String variantSelected = stats.videoVariant;
        if (variantSelected != null) {
            long videoBitrate = stats.videoBitrate;

            // The first time a variant appears it gets a count of 0 and its bitrate is remembered;
            // the increment below then makes it 1.
            if (!currentStats.variantCounts.containsKey(variantSelected)) {
                currentStats.variantCounts.put(variantSelected, 0);
                currentStats.variantBitrates.put(variantSelected, videoBitrate);
            }

            MediaStats2 updatedStats = playbackStats;
            long selectedBitrate = stats.videoBitrate;
            long averageBitrate = stats.avgVideoBitrate;
            // Counts each stats update that names a variant, and the latest average video bitrate
            // becomes the reported bitrate.
            updatedStats.statsUpdates++;
            if (updatedStats.variantCounts.containsKey(variantSelected)) {
                Map<String, Integer> counts = updatedStats.variantCounts;
                counts.put(variantSelected, counts.get(variantSelected).intValue() + 1);
                updatedStats.bitrate = averageBitrate;
            }
            // Tracks the highest bitrate seen and its variant: after variant a at 3000000 and b at
            // 6000000, topBitrate is 6000000 and networkLabel is b.
            if (selectedBitrate > updatedStats.topBitrate) {
                updatedStats.networkLabel = variantSelected;
                updatedStats.topBitrate = selectedBitrate;
            }
        }

        final MediaStats2 localStats = playbackStats;
        // The stats object is captured before posting, so listeners get the one that was current
        // when the update arrived.
        mainHandler.post(() -> {
            for (PlaybackListener listener : listeners) {
                listener.onErrorEvent(stats, localStats);
            }
        });
    }

    @Override
    public void onResponse(PlayerCallback source, String type, byte[] payload) {
        // The payload is logged as a decimal byte list and then handed to listeners on the main
        // thread.
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.DEBUG, "onID3() : payload=" + Arrays.toString(payload));
        mainHandler.post(() -> {
            for (PlaybackListener listener : listeners) {
                listener.onDrmData(payload);
            }
        });
    }

    @Override
    public void onProgress(PlayerCallback source, long position) {
        // Runs on the caller's thread, passing the engine's position unchanged.
        for (PlaybackListener listener : listeners) {
            listener.onPlaybackPositionUpdate(position);
        }
    }

    /**
     * Error codes that the player recovers from by itself; playback goes on.
     */
    public boolean isRecoverableError(final long error) {
        // Only these two codes count as recoverable; onPlayerError returns early for them.
        return error == 2147549186L || error == 2147549185L;
    }

    @Override
    public void onMessage(final PlayerCallback source, final String message) {
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.DEBUG, "Text Track available: {}", message);
        // Only the main session marks multiple captions as available, but the caption settings are
        // reapplied either way.
        if (sessionType == MediaSessionType.MAIN) {
            ClosedCaptionManager.INSTANCE.setMultipleCaptions(true);
        }
        updateCcSettings();
    }

    public abstract PlayableParams createParams(long startingPoint);

    /**
     * @return the stored access token, or null when the activity is gone
     */
    @Override
    public String resolveUrl(PlayerCallback source) {
        // Once the activity is gone, no token is returned.
        if (activityRef.get() != null) {
            return authController.getStoredAccessToken();
        }
        return null;
    }

    /**
     * called when the audio tracks of the stream become available.
     *
     * @param source  the player reference
     * @param tracks  the audio tracks of the stream
     * @param current the selected audio track
     */
    @Override
    public void onVariantsChanged(PlayerCallback source, ArrayList<AudioTrackKey> tracks, AudioTrackKey current) {
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.DEBUG, "Audio Track available: {} Selected: {}", tracks.toString(), current.toString());
        // Keeps a read-only view of the track list, and gives listeners the same view with the
        // selected track.
        List<AudioTrackKey> trackList = audioTracks = Collections.unmodifiableList(tracks);
        selectedAudioTrack = current;
        for (PlaybackListener listener : listeners) {
            listener.onSubtitles(trackList, current);
        }
    }

    public void showBlackout(View view) {
        // A previous overlay is removed first, so at most one blackout view is ever attached.
        if (blackoutView != null) {
            container.removeView(blackoutView);
        }
        blackoutView = view;
        view.setVisibility(View.VISIBLE);
        // In picture-in-picture the video surface is hidden behind the overlay; container must be
        // a VideoView for this cast.
        if (sessionType == MediaSessionType.PIP) {
            ((VideoView) container).getSurfaceView().setVisibility(View.INVISIBLE);
        }
        container.addView(blackoutView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the main session announces the blackout on the media event bus.
        if (sessionType == MediaSessionType.MAIN) {
            RemoteLogHub.getInstance().eventBus.mediaEvents.onNext(new BlackoutShownEvent(true));
        }
    }

    public abstract void onFirstPlay();

    public abstract String getMediaLabel();

    public abstract long getRawPosition();

    public abstract String getContentId();

    public abstract List<String> getSubtitleLanguages();

    public void notifyError(String message, long appSpecific, String content) {
        // The alert is built once and passed to every listener after the message callback.
        ErrorAlert.ErrorAlertBuilder track = buildTrackStats(message, appSpecific);
        for (PlaybackListener listener : listeners) {
            listener.onMetadata(message, appSpecific, content);
            listener.onTrackSelected(track);
        }
    }

    public ErrorAlert.ErrorAlertBuilder buildTrackStats(
            String localizedMessage, long appSpecific) {

        // The released flag is passed through to the alert builder.
        return PlaybackAlerts.buildErrorAlert(
                localizedMessage, appSpecific, null, released);
    }


    /**
     * Takes seconds and seeks the engine in milliseconds; seeks are ignored unless the engine is
     * playing or paused.
     */
    public void seek2(long tsSeconds) {
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.VERBOSE, "called seek({}) seconds", tsSeconds);
        if (mediaPlayer != null) {
            PlayerState state = mediaPlayer.getState();
            if (state == PlayerState.PLAY || state == PlayerState.PAUSED) {
                try {
                    mediaPlayer.seekTo2(1000L * tsSeconds);
                    // Recording where the seek started lets getMediaTime2 report the target until
                    // the engine catches up: from 100 to 160, it returns 160 while the engine
                    // still reads 100 or less.
                    seekOrigin = lastPositionSeconds;
                    seekPosition = tsSeconds;
                    RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.VERBOSE, "set seek position {} from {}", seekPosition, seekOrigin);
                } catch (MediaException e) {
                    onPlayerError(e.getMessage(), e.m_errno, null);
                }
            }
        }
    }

    public void onMediaInternalError2(String message, long errorCode) {
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.ERROR, "onMediaInternalError() : description = {} : errorCode = 0x{}", message, Long.toHexString(errorCode));
        // Marks the playback as failed so reportPlaybackEnd reports an error end reason.
        hasError = true;

        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.DEBUG, "onMediaInternalError() calling stopPlayback()");
        stopPlayback2();
        clearBlackout();
    }

    public void clearBlackout() {
        // Posted to the main thread because it touches the view hierarchy; it does nothing when no
        // overlay is shown.
        mainHandler.post(() -> {
        if (blackoutView != null && container != null) {
            container.removeView(blackoutView);
            blackoutView = null;
            RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.DEBUG, "blackout view is cleaned");
        }
        });
    }

    public void onPlayerError(String message, long errorCode, String metadata) {
        // Recoverable codes are only logged and playback goes on.
        if (isRecoverableError(errorCode)) {//keep playing
            RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.WARN, "warning: recoverable exception happened: ", message, Long.toHexString(errorCode));
            return;
        }
        Integer.toString(playbackCount);
        // On a real error the shared client's pooled connections are evicted and the client is
        // dropped, so the next buildMediaConfig builds a new one.
        OkHttpClient client = okHttpClient;
        if (client != null) {
            client.connectionPool().evictAll();
            okHttpClient = null;
        }
        // Stopping and listener notification run together on the main thread, stop first.
        mainHandler.post(() -> {
        onMediaInternalError2(message, errorCode);
        notifyError(message, errorCode, metadata);
        });
    }

    public void notifyProgress(final int position) {
        for (PlaybackListener listener : listeners) {
            listener.onPlaybackPositionUpdate(position);
        }
    }

    /**
     * Runs on the caller's thread and passes the value on unchanged.
     */
    public void notifyBitrate(final int bitrate) {
        for (PlaybackListener listener : listeners) {
            listener.onBitrate(bitrate);
        }
    }

    public long getMediaTime2() {
        if (mediaPlayer != null) {
            if (playbackActive) {
                try {
                    // player position is in milliseconds
                    lastPositionSeconds = mediaPlayer.getPosition() / 1000L;

                    // A positive difference means a forward seek, a negative one a rewind, and
                    // zero, which includes the -1 and -1 idle state, means no pending seek.
                    if (seekPosition - seekOrigin > 0) {
                        // seeking forward, waiting for player to catch up
                        if (lastPositionSeconds <= seekOrigin) {
                            return seekPosition;
                        }
                        // player caught up, normal media time calculation
                        seekOrigin = -1;
                        seekPosition = -1;
                    } else if (seekPosition - seekOrigin < 0) {
                        // rewinding stream
                        if (lastPositionSeconds == seekOrigin || lastPositionSeconds == 0) {
                            return seekPosition;
                        }
                        // player caught up, normal media time calculation
                        seekOrigin = -1;
                        seekPosition = -1;
                    }
                } catch (Exception e) {
                    RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.ERROR, "Failed to getMediaTime() with exception {}", e.getMessage());
                }
            } else if (seekPosition != -1) {
                return seekPosition; // pending seek position
            }
        }
        // NOTE: this var should have been updated only if playbackInstance active
        return lastPositionSeconds;
    }


    public final void cleanupPlayer() {
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.VERBOSE, "cleanPlayerOnStopped setting mPlaybackInstance null");
        // The engine reference is dropped first, so later calls see no player and resumePlayback
        // would rebuild one.
        mediaPlayer = null;
        clearBlackout();
        PlaybackHDMIListener hdmi = hdmiListener;
        if (hdmi != null) {
            try {
                // Android throws IllegalArgumentException for a receiver that is not registered;
                // dispose runs either way and the field is cleared.
                hdmi.context.unregisterReceiver(hdmi);
            } catch (IllegalArgumentException e) {
                // receiver was not registered
            } finally {
                hdmi.dispose();
            }
            hdmiListener = null;
        }
        // Gives up the audio focus taken for the main session and restores the volume when it was
        // ducked.
        AudioFocusController focusController = audioFocusHandler;
        if (focusController != null) {
            AudioManager audioManager = focusController.getAudioManager();
            if (audioManager != null) {
                audioManager.abandonAudioFocus(focusController);
            }
            if (AudioFocusController.audioDucked) {
                focusController.restoreVolume();
            }
            audioFocusHandler = null;
        }


        started = false;
        // Listeners are told about the stop before the set is cleared, so each one gets exactly
        // one onStopped and must register again for the next playback.
        for (PlaybackListener listener : listeners) {
            listener.onStopped();
        }
        listeners.clear(); // active contextual lifecycle has ended

    }

    public void initPlaybackStats(final Context context,
                                  final String mediaUrl, final PlayableParams playableParams, final int playbackCount) {
        // Resets the watch-time counters and starts a fresh stats object for the new stream with
        // zero start and end times.
        playedDuration = 0L;
        playStartTime = 0L;
        playbackStats = new MediaStats2();
        playbackStats.url = mediaUrl;
        playableParams.getMediaType().toString();
        NetworkUtil.getNetworkInfo(context);
        MediaStats2 stats = playbackStats;
        stats.url = mediaUrl;
        stats.startTime = 0L;
        stats.endTime = 0L;
    }

    public String resolveUrl(PlayerType type, PlayableParams params) {
        Activity activity = activityRef.get();
        if (activity != null) {
            // DASH_EXO players resolve the URL through the URL templates provider and every other
            // type through the URL settings provider; with no activity the result is an empty
            // string.
            if (type == PlayerType.DASH_EXO) {
                return ((AppComponent.RestClientComponent) AppManager.component).appComponent.urlTemplatesProvider.get()
                        .resolveUrl(activity.getApplicationContext(), params);
            }
            return ((AppComponent.RestClientComponent) AppManager.component).appComponent.urlSettingsProvider.get()
                    .resolveUrl(activity.getApplicationContext(), params);
        }
        return "";
    }

    public void updateMediaInfo(MediaStats2 stats) {
        // Nothing is recorded once released; otherwise playableParams must be set, since it is
        // read without a null check.
        if (released) return;
        String captionsEnabled = String.valueOf(ClosedCaptionManager.INSTANCE.getCaptionsEnabled());
        String skuId = playableParams.getSkuId();
        // Quality is SD only when the params type equals 4x3 ignoring case; every other type,
        // including null, is HD.
        boolean standardDefinition = "4x3".equalsIgnoreCase(playableParams.getType());
        Analytics.setMediaInfo(captionsEnabled, "English", skuId, stats.videoFormat, stats.audioFormat,
                standardDefinition ? "SD" : "HD", stats.url, playableParams.getType(), "MOBIDRM", "2.2");
        MediaInfo mediaInfo = RemoteLogHub.getInstance().mediaInfo;
        PlayableParams params = playableParams;
        mediaInfo.CCEnabled = ClosedCaptionManager.INSTANCE.getCaptionsEnabled() ? "yes" : "no";
        mediaInfo.CCLanguage = "English";
        mediaInfo.SKUID = params.getSkuId();
        mediaInfo.MediaQuality = !"4x3".equalsIgnoreCase(params.getType()) ? "HD" : "SD";
        mediaInfo.MediaAspectRatio = params.getType();
        mediaInfo.MediaQualityURL = stats.url;
        // Every media info update starts a new session in SessionManager.
        SessionManager.getInstance().startNewSession();
    }

    public final EngineConfig buildMediaConfig(final Context applicationContext, MediaInitParams defaultConfig, final PlayableParams params) {
        // The engine's data directory is a private app folder, created by getDir when it does not
        // exist yet.
        String dataDir = applicationContext.getDir("KeyFolder", Context.MODE_PRIVATE).getAbsolutePath();

        SourceConfig config = new SourceConfig(applicationContext,
                defaultConfig.getProfileId(), defaultConfig.getAppId(), dataDir,
                defaultConfig.getLmServer(), defaultConfig.getRmServer(), defaultConfig.getCarrier(),
                defaultConfig.getProduct(), defaultConfig.getAppVersion(), defaultConfig.getAppVersion(), defaultConfig.getDeviceType(),
                "https://" + defaultConfig.getWidevineClientProxyHost());

        EmptyPlaybackCallback playbackCallback = new EmptyPlaybackCallback(this);
        // The client is built once and shared by every instance until onPlayerError drops it.
        if (okHttpClient == null) {
            OkHttpClient.Builder bldrOkHttp = new OkHttpClient.Builder();
            // Reads time out after 5 seconds and connects after 20 seconds.
            bldrOkHttp.readTimeout(5000L, TimeUnit.MILLISECONDS);
            bldrOkHttp.connectTimeout(20000L, TimeUnit.MILLISECONDS);
            bldrOkHttp.dns(new DnsOverrider());

            CurlLoggerInterceptor.Logger loggerInterceptor = s -> {
            };

            // Application interceptors run in the order added: curl logging, query sorting, header
            // logging, then auth error handling.
            bldrOkHttp.addInterceptor(new CurlLoggerInterceptor(
                    loggerInterceptor));
            bldrOkHttp.addInterceptor(new QuerySortInterceptor());
            bldrOkHttp.addInterceptor(new MobiRestConnector.LoggingHeadersInterceptor());

            bldrOkHttp.addInterceptor(new AuthErrorInterceptor(authController, ServerConfig::getSecureHost));

            // The Stetho interceptor is added only when the disable override is FALSE; null counts as off.
            if (Boolean.FALSE.equals(AppConfigOverrides.StethoOverrides.getStethoDisabled())) {
                bldrOkHttp.addNetworkInterceptor(new StethoInterceptor());
            }
            okHttpClient = bldrOkHttp.build();

        }

        EngineConfig engineConfig = new EngineConfig(config, playbackCallback, okHttpClient);
        // Hardware decoding is asked for only when the params prefer the hardware decoder.
        engineConfig.hardwareDecoder =
                params.getPreferredDecoder() == PlayableParams.PreferredDecoder.HARDWARE;
        // These two flags copy the params' secure-decoder and fast-forward settings as they stand.
        engineConfig.initialized = params.isSecureDecoderDisabled();
        engineConfig.ready = params.isFastForwardEnabled();

        // A track held in AudioTrackHolder and a session image source from the params override the
        // defaults only when non-null.
        AudioTrackKey audioTrack = AudioTrackHolder.track;
        if (audioTrack != null) {
            engineConfig.audioTrack = audioTrack;
        }

        ImageSource imageSource = params.getSessionInfo();
        if (imageSource != null) {
            engineConfig.policy = imageSource;
        }

        return engineConfig;
    }
}
