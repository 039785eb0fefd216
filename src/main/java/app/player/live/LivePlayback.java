/*
 * Drives live playback of one channel on top of PlayerBase and tracks the current program for
 * analytics, remote logging and recents. The constructor sets up a single cached lookup of the
 * program airing now. First play, program end, recents and control changes all subscribe to that
 * same Single instead of repeating the lookup. Program boundaries are reported in pairs:
 * logProgramStart stamps watchStartMillis, and logProgramEnd turns it into a watched duration net
 * of pauses, then resets the counters. A callback on the PlaybackSession forwards session events
 * to SessionNotifier and treats onPaused as a program change.
 */
package app.player.live;

import android.app.Activity;

import rx.Single;

import com.google.android.gms.analytics.HitBuilders;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;
import com.symerex.client.connect.core.log.event.media.BlackoutShownEvent;
import com.symerex.client.connect.core.log.event.media.PlaybackStartedEvent;
import com.symerex.client.connect.core.log.event.media.ProgramEndedEvent;
import com.symerex.client.connect.core.log.event.payload.BufferingInfo;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.media.PlayableParams;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.mediaengine.VideoView;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.ServerClock;
import com.symerex.client.vending.VendingManager;

import app.base.AppServices;
import app.base.RecentsManager;
import d.a.a.a.b.analytics.Analytics;
import app.track.model.AudioTrackKey;
import app.track.model.StringUtils;
import d.a.a.a.b.epg.ChannelItem;
import d.a.a.a.b.epg.ProgramItem;
import app.analytics.RemoteLogHub;
import app.media.session.PlaybackSession;
import app.media.session.SessionNotifier;
import app.playback.resolution.PlayerBase;
import app.subscribe.TimeUtil;

import java.util.Collections;
import java.util.List;

import rx.internal.operators.CachedObservable;
import rx.schedulers.Schedulers;

public final class LivePlayback extends PlayerBase {

    public final ChannelItem channel;
    public final Single<ProgramItem> programObservable;
    public final PlayableBuilder params;

    public String blackoutCode;
    public ProgramData currentProgram;
    public ProgramData initialProgram;
    public PlaybackSession mediaController;

    /**
     * Between logProgramStart and logProgramEnd this holds a start timestamp. Inside logProgramEnd
     * it briefly holds the watched duration before being reset to 0.
     */
    public long watchStartMillis = TimeUtil.serverNowMillis();
    /**
     * Uses the device clock, not server time; isRecentsEligible compares it against the same
     * clock. It stays 0 until handleStarted runs.
     */
    public long liveStartMillis;
    public long pausedMillis = 0;

    /**
     * Set by onPlayerError for non-recoverable errors while DAI is enabled. createParams copies it
     * into skipDai on the next params it builds.
     */
    public boolean fallbackEnabled;

    public LivePlayback(ContentData contentData, PlayableBuilder params,
                        Activity activity, VideoView videoView,
                        PlaybackSession controller, String blackoutCode) {
        super(activity, videoView, MEDIA_TYPE.LIVE);

        this.channel = contentData.channelInfo;
        this.params = params;
        this.blackoutCode = blackoutCode;

        // Current program of the channel, loaded once and cached for all subscribers
        rx.Observable<ProgramItem> itemObservable
                = AppManager.coreManager.getPlaybackManager().getProgramAt(channel.id, TimeUtil.serverNowSeconds())
                .flatMap((ProgramData data) -> Single.just(new ProgramItem(data)))
                .doOnError(error -> {
                    // The failure is logged here but still reaches subscribers, whose error
                    // branches then report with a null program.
                    String message = "Failed to load the Program from Channel: " + error.toString();
                    RemoteLogHub.getInstance().log("m", LogLevel.ERROR, message);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .toObservable();
        // CachedObservable replays the one cached result, or the error, to every later subscriber.
        // toSingle expects exactly one item.
        this.programObservable = CachedObservable.from(itemObservable, 1)
                .toSingle();

        this.mediaController = controller;
        // The program passed in with the content is preferred. Without one, the session model's
        // current program is used as the starting program for createParams.
        this.initialProgram = contentData.program == null ? controller.sessionModel.getProgramData() : contentData.program;

        // The callback is registered here and removed again in clearBlackout.
        this.mediaController.callbacks.add(playerListener);
    }

    /**
     * programItem may be null when the program lookup failed; the remote content info is then
     * updated with a null program.
     */
    public static void logVideoStart(LivePlayback playback, ProgramItem programItem) {

        RemoteLogHub.getInstance().log("m", LogLevel.VERBOSE, "log video start with program {}", programItem);
        Analytics.updateOffers(playback.getSubtitleLanguages());
        Analytics.initLiveVideoInfo(playback.channel, programItem);
        Analytics.setChannelTitle(playback.channel.title);

        RemoteLogHub.getInstance().contentInfo.update(playback.channel,
                (programItem != null) ? programItem.getProgram() : null);
        RemoteLogHub.getInstance().mediaStats.update(playback.playbackStats);

        PlaybackStartedEvent playbackStartedEvent = new PlaybackStartedEvent();
        // The start event is published only after content info and media stats have been
        // refreshed.
        RemoteLogHub.getInstance().eventBus.events.onNext(playbackStartedEvent);
    }

    @Override
    public void handlePaused() {
        pausedMillis += TimeUtil.serverNowMillis();
        super.handlePaused();
    }

    @Override public void handlePlaying() {
        if (pausedMillis > 0) {
            pausedMillis = TimeUtil.serverNowMillis() - pausedMillis;
        }
        super.handlePlaying();
    }

    @Override public void handleStarted() {
        super.handleStarted();
        // Set after the superclass start handling and even when released, so isRecentsEligible
        // measures from this point.
        liveStartMillis = System.currentTimeMillis();
        // Offer updates and the watchdog run only for a player that has not been released.
        if (!released) {
            Analytics.updateOffers(getSubtitleLanguages());
            watchdog.start(MEDIA_TYPE.LIVE, 0, -1, getSubtitleLanguages());
        }
    }

    @Override public void stopPlayback2() {
        // Recents are saved only while a media player exists and the user is logged in.
        if (mediaPlayer != null && loginController.getLoginStatus() == LoginStatus.LoggedIn) {
            // onErrorComplete makes a failed program lookup silently skip the recents entry
            // instead of raising an error.
            rx.Completable.fromSingle(programObservable
                    .doOnSuccess(item -> {
                        if (!endOfMedia && isRecentsEligible()) {
                            // The offset is media time minus program start. For example, media
                            // time 1000 with program start 900 saves an offset of 100, in the
                            // units those two values share.
                            long timeAfterProgramStart = getMediaTime2() - item.program.start_time;
                            RecentsManager.addLiveRecents(item, timeAfterProgramStart);
                        }
                    }))
                    .onErrorComplete()
                    .subscribe();
        }
        // The superclass stop runs at once, without waiting for the recents subscription above to
        // deliver.
        super.stopPlayback2();
    }

    public final boolean isRecentsEligible() {
        boolean eligibility = false;
        // Both initialized and a prior handleStarted are required; otherwise the result is false.
        if (initialized && liveStartMillis != 0){
            // The config value is in seconds. For example, 30 gives 30000 ms, so playback must
            // have run at least 30 s since liveStartMillis.
            long minRecentsDuration = AppServices.getClientConfig().getInt("min_live_recents_duration_secs") * 1000;
            eligibility = (System.currentTimeMillis() - liveStartMillis) >= minRecentsDuration;
        }
        return eligibility;
    }

    @Override public String getMediaLabel() {
        return channel.title;
    }

    @Override public String getContentId() {
        return (channel != null) ? channel.id : null;
    }

    @Override public List<String> getSubtitleLanguages() {
        // A null channel or null skuIds gives an empty list. Otherwise the channel's own SKU list
        // is returned as it is.
        return (channel != null)
                ? channel.skuIds == null ? Collections.emptyList() : channel.skuIds
                : Collections.emptyList();
    }

    /**
     * As a field initializer, this runs before the constructor body, so it already exists when the
     * constructor adds it to the session callbacks.
     */
    public PlaybackSession.PlaybackCallback playerListener =
            new PlaybackSession.PlaybackCallback() {
                @Override
                public void onPaused() {
                    // The pause is handled as a program change. The previously tracked program
                    // (null if none was logged yet) is ended, and the session model's current
                    // program is started and becomes currentProgram.
                    ProgramData current = mediaController.sessionModel.getProgramData();
                    logProgramEnd(currentProgram);
                    logProgramStart(LivePlayback.this, current);
                    currentProgram = current;
                }

                @Override
                public void onChannelPlayback(ChannelItem channel, MediaSessionType sessionType, boolean flag) {
                    // Session events are forwarded to SessionNotifier with the callback itself as
                    // the source.
                    SessionNotifier.notifyMediaChanged(this, channel, sessionType, flag);
                }

                @Override
                public void onPlayerEvent(app.media.stats.MediaStats2 info) {
                    SessionNotifier.notifyPlaybackChanged(this, info);
                }

                @Override
                public void onError2(app.media.stats2.MediaStats2 error, app.media.stats.MediaStats2 info) {
                    SessionNotifier.notifyError(this, error, info);
                }

                @Override
                public void onTrackList(List<AudioTrackKey> tracks, AudioTrackKey selected) {
                    SessionNotifier.notifyPlaylist(this, tracks, selected);
                }

                @Override
                public void onDataReceived(byte[] data) {
                    SessionNotifier.notifyArtwork(this, data);
                }

                @Override
                public void onPrepared() {
                    SessionNotifier.notifyReady(this);
                }

                @Override
                public void onBuffering() {
                    SessionNotifier.notifyCompleted(this);
                }

                @Override
                public void onPlaybackComplete() {
                    SessionNotifier.notifyBuffering(this);
                }

                @Override
                public void onResumed() {
                    SessionNotifier.notifyPlaying(this);
                }

                @Override
                public void onPlaybackPositionUpdate(long time) {
                    SessionNotifier.notifySeek(this, time);
                }

                @Override
                public void onStopped() {
                    SessionNotifier.notifyStopped(this);
                }
            };

    /**
     * On a failed lookup, both start reports go out with a null program, and currentProgram keeps
     * its previous value.
     */
    @Override public void onFirstPlay() {
        programObservable.subscribe(
            new rx.functions.Action1<ProgramItem>() {
                @Override
                public void call(ProgramItem item) {
                    logVideoStart(LivePlayback.this, item);
                    logProgramStart(LivePlayback.this, item.getProgram());
                    currentProgram = item.getProgram();
                }
            },
            new rx.functions.Action1<Throwable>() {
                @Override
                public void call(Throwable error) {
                    logVideoStart(LivePlayback.this, null);
                    logProgramStart(LivePlayback.this, null);
                }
            }
        );
    }

    /**
     * The end report waits for the cached program and then runs on the computation scheduler.
     * super here is PlayerBase's reportPlaybackEnd, because the lambdas capture the enclosing
     * instance.
     */
    @Override public void reportPlaybackEnd() {
        programObservable.subscribe(
            item -> {
                // The released check happens when the program arrives, so a player released before
                // then reports nothing.
                if (!released) {
                    rx.Completable.fromAction(() -> {
                            logProgramEnd(item.getProgram());
                            super.reportPlaybackEnd();
                    })
                    .subscribeOn(Schedulers.computation())
                    .subscribe();
                }
            },
            error -> {
                if (!released) {
                    rx.Completable.fromAction(() -> {
                            logProgramEnd(null);
                            super.reportPlaybackEnd();
                    })
                    .subscribeOn(Schedulers.computation())
                    .subscribe();
                }
            }
        );
    }

    @Override public void handleEndOfMedia() {
        super.handleEndOfMedia();
        // Runs after the superclass end-of-media handling and saves the full program duration as
        // the offset. Unlike stopPlayback2, it checks eligibility but not login status.
        rx.Completable.fromSingle(programObservable
                .doOnSuccess(item -> {
                    if (isRecentsEligible()) {
                        RecentsManager.addLiveRecents(item, item.program.duration);
                    }
                }))
                .onErrorComplete()
                .subscribe();
    }

    @Override
    public void clearBlackout() {
        super.clearBlackout();
        // After removal, session events no longer reach this instance's callback.
        mediaController.callbacks.remove(playerListener);
    }

    @Override public void onPlayerError(String reason, long code, String message) {
        // Recoverable errors are only logged, with the code in hex; no fallback or restart
        // follows.
        if (isRecoverableError(code)) {
            RemoteLogHub.getInstance().log("m", LogLevel.WARN, "warning: recoverable exception happened: ", reason, Long.toHexString(code));
            return;
        }
        // The cast requires playableParams to be a LiveProgramPlayer, as built by createParams.
        LiveProgramPlayer liveProgramPlayer = (LiveProgramPlayer) playableParams;
        // DAI fallback is turned on for any code other than 0x80020007 while DAI is enabled.
        if (code != 0x80020007L && liveProgramPlayer.isDaiEnabled()) {
            fallbackEnabled = true;
        }
        // Pooled connections are closed and the client reference is dropped before playback is
        // retried.
        if (okHttpClient != null) {
            okHttpClient.connectionPool().evictAll();
            okHttpClient = null;
        }
        // Posted to the main handler. With DAI enabled, playback restarts from the params' start
        // position through startPlayback2. Otherwise the error is passed to listeners.
        mainHandler.post(() -> {
            onMediaInternalError2(reason, code);
            if (liveProgramPlayer.isDaiEnabled()) {
                startPlayback2(playableParams.getStartPosition(), 1.0F);
            } else {
                notifyError(reason, code, message);
            }
        });
    }

    @Override public long getRawPosition() {
        // Live playback reports a raw position of 0.
        return 0;
    }

    @Override
    public PlayableParams createParams(long seekPosition) {
        // A fresh builder is made from the application context, the channel, the initial program
        // and the blackout code. Shared settings are then copied from the stored params.
        LiveProgramPlayer.LiveProgramBuilder mediaParam = (LiveProgramPlayer.LiveProgramBuilder) new LiveProgramPlayer.LiveProgramBuilder(activityRef.get().getApplicationContext(), channel, initialProgram, blackoutCode)
                .copyFrom(params);
        // startOffset becomes getStartPosition on the resulting LiveProgramPlayer.
        mediaParam.startOffset = seekPosition;
        mediaParam = (LiveProgramPlayer.LiveProgramBuilder) mediaParam.clazz.cast(mediaParam);
        // Only SKUs with the LIVESERVICE prefix are kept. toList always emits one list, possibly
        // empty, so the blocking first returns that list.
        rx.Observable liveServiceSkus = rx.Observable.from(channel.skuIds)
                .filter(new LiveServicePrefixFilter())
                .toList();
        // The SKU chosen by VendingManager becomes the channelId, which getSkuId returns unless a
        // mock SKU override is set.
        mediaParam = (LiveProgramPlayer.LiveProgramBuilder) mediaParam.setChannelId(
                VendingManager.getInstance().selectSku((List) liveServiceSkus.toBlocking().firstOrDefault((Object) null)));
        LiveProgramPlayer params = new LiveProgramPlayer(mediaParam);
        // After a DAI failure, the rebuilt params carry skipDai so the restart avoids DAI.
        params.skipDai = fallbackEnabled;
        return params;
    }

    @Override public void onControlsVisibilityChanged(boolean visible, boolean animated) {
        super.onControlsVisibilityChanged(visible, animated);
        // Analytics are refreshed only for animated visibility changes on a player that is not
        // released.
        if (animated && !released) {
            Analytics.updateOffers(getSubtitleLanguages());
            programObservable
                .subscribe(
                        new rx.functions.Action1<ProgramItem>() {
                            @Override public void call(ProgramItem item) {
                                Analytics.initLiveVideoInfo(channel, item);
                                Analytics.setChannelTitle(channel.title);
                                RemoteLogHub.getInstance().contentInfo.update(channel, item.getProgram());
                            }
                        },
                        new rx.functions.Action1<Throwable>() {
                            @Override public void call(Throwable error) {
                                Analytics.initLiveVideoInfo(channel, null);
                                Analytics.setChannelTitle(channel.title);
                                RemoteLogHub.getInstance().contentInfo.update(channel, null);
                            }
                        }
                );
        }
    }

    public static void logProgramStart(LivePlayback playback, ProgramData info) {
        // Static, so it writes the start stamp onto the playback passed in.
        playback.watchStartMillis = TimeUtil.serverNowMillis();
        // Dimension 134 records the server clock at program start; logProgramEnd records dimension
        // 135 at program end.
        Analytics.sessionInfo.setDimension(134, String.valueOf(ServerClock.getInstance().getTime()));

        Analytics.updateOffers(playback.getSubtitleLanguages());
        Analytics.initLiveVideoInfo(playback.channel, info != null ? new ProgramItem(info) : null);

        final String channelTitle = playback.channel.title;
        // When analytics are disabled, only a warning is logged; remote-log stats below are still
        // updated.
        if (!Analytics.analyticsEnabled) {
            RemoteLogHub.getInstance().log("a", LogLevel.WARN, "Analytics not enabled");
        } else {
            HitBuilders.HitBuilder builder = Analytics.createEventBuilder("video", "program start").setLabel(channelTitle);
            Analytics.deviceInfo.apply(builder);
            Analytics.commonInfo.apply(builder);
            Analytics.videoInfo.apply(builder);
            Analytics.purchaseInfo.apply(builder);
            Analytics.tracker.send(builder.build());
        }

        RemoteLogHub.getInstance().mediaStats.PlayStartedTimestamp = RemoteLogHub.getInstance().mediaStats.getCurrentServerTimeMillis();
        RemoteLogHub.getInstance().contentInfo.update(playback.channel, info);
        Integer.toString(playbackCount);

        // A blackout event is published only when a non-empty blackout code was given.
        if (StringUtils.isNotEmpty(playback.blackoutCode)) {
            BlackoutShownEvent blackoutShownEvent = new BlackoutShownEvent(false);
            RemoteLogHub.getInstance().eventBus.events.onNext(blackoutShownEvent);
        }
    }

    public final void logProgramEnd(ProgramData info) {
        // For example, a start of 10000, now 70000, total pause time 5000 and pausedMillis 2000
        // give 53000 ms, later reported as 53 seconds.
        watchStartMillis = TimeUtil.serverNowMillis() - watchStartMillis - (playbackStats.getTotalPauseTime() + pausedMillis);
        Analytics.updateOffers(getSubtitleLanguages());
        Analytics.initLiveVideoInfo(channel, info != null ? new ProgramItem(info) : null);

        Analytics.sessionInfo.setDimension(135, String.valueOf(ServerClock.getInstance().getTime()));

        final String channelTitle = channel.title;
        if (!Analytics.analyticsEnabled) {
            RemoteLogHub.getInstance().log("a", LogLevel.WARN, "Analytics not enabled");
        } else {
            HitBuilders.HitBuilder builder = Analytics.createEventBuilder("video", "program end").setLabel(channelTitle);
            Analytics.deviceInfo.apply(builder);
            Analytics.commonInfo.apply(builder);
            Analytics.videoInfo.apply(builder);
            Analytics.purchaseInfo.apply(builder);
            Analytics.sessionInfo.apply(builder);
            Analytics.tracker.send(builder.build());
        }

        RemoteLogHub.getInstance().mediaStats.PlayEndedTimestamp = RemoteLogHub.getInstance().mediaStats.getCurrentServerTimeMillis();
        RemoteLogHub.getInstance().mediaStats.MediaConsumedDurationSeconds = watchStartMillis / 1000L;
        RemoteLogHub.getInstance().contentInfo.update(channel, info);
        RemoteLogHub.getInstance().mediaStats.update(playbackStats);
        BufferingInfo bufferingInfo = RemoteLogHub.getInstance().seekBufferingInfo;
        long totalPauseTime = playbackStats.getTotalPauseTime();
        // Buffering totals are taken from playbackStats before its pause list is cleared, so the
        // next program counts its own pauses.
        int pauseCount = playbackStats.pauseDurations.size();
        bufferingInfo.BufferingDurationTotalSeconds = totalPauseTime / 1000L;
        bufferingInfo.BufferingOccurrences = pauseCount;
        playbackStats.pauseDurations.clear();

        ProgramEndedEvent programEndedEvent = new ProgramEndedEvent();
        RemoteLogHub.getInstance().eventBus.events.onNext(programEndedEvent);

        // Both counters go back to 0 so the next logProgramStart begins a fresh measurement.
        watchStartMillis = 0;
        pausedMillis = 0;
    }
}
