/*
 * Starts playback for content on the TV controller screen. It turns a timing state into a playback
 * URI, runs playback checks, and then authorizes and starts the media session on the main thread
 * while updating the presenter's user-experience mode. startInitialPlayback picks the startup
 * channel through ChannelPicker, can check its current program for restrictions, and on error
 * moves to the next playable channel. Each start call cancels the previous playback subscription
 * first, so only one chain is live. presenter must be a TvControllerFragment and host a
 * UiFlowNavigator, because both are cast.
 */
package app.channel.switching;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.TimingLogger;

import rx.Completable;
import rx.Subscription;
import rx.functions.Action1;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.lifecycle.AppLifecycle;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.authorization.PlaybackException;
import com.symerex.client.connect.tv.UserExperienceModel;
import com.symerex.client.connect.tv.settings.parental.TVParentalControlOverlay;

import app.tv.mainmenu.UiFragmentInterface;
import app.animation.TvControllerFragment;
import app.animation.ContentSource;
import app.animation.UiFlowNavigator;
import d.a.a.a.b.epg.ChannelItem;
import app.playback.checks.PlaybackChecker;
import app.playback.resolution.PlaybackTimingState;
import app.media.session.PlaybackOptions;
import app.media.session.PlaybackSession;
import app.captions.MediaSessionManager;
import app.captions.PlaybackAlerts;
import app.captions.ReceiverOwner;
import app.base.AppStrings;
import app.analytics.RemoteLogHub;
import app.settings.AppConfigOverrides;
import app.error.ErrorAlert;
import app.eas.alert.EasAlertListener;
import app.content.util.ContentUtils;

import rx.android.schedulers.AndroidSchedulers;

import rx.schedulers.Schedulers;

/**
 * Class which triggers playback for user level
 */
public class PlaybackHelper {

    public ContentSource presenter;
    public UiFragmentInterface host;
    /**
     * Refreshed when playback starts or when the requested URI is already in progress.
     */
    public Refreshable stopListener;
    /**
     * Set at the start of each playback chain, before the checks run, and replayed by the retry
     * action in showError.
     */
    public ContentData currentContent;
    /**
     * Holds the timing state of the latest chain. The completion step reads it for autoplay,
     * timing splits and the start options.
     */
    public PlaybackTimingState pendingData;

    public Subscription playbackSubscription;

    public PlaybackHelper(UiFragmentInterface host, ContentSource presenter) {
        this.host = host;
        this.presenter = presenter;
    }

    public final void startInitialPlayback(final boolean checkRestricted) {

        if (playbackSubscription != null) {
            playbackSubscription.unsubscribe();
            playbackSubscription = null;
        }
        // acquireInitialChannel loads the channels on the io scheduler. The result is moved to the
        // main thread before the playback chain is built.
        playbackSubscription = ChannelPicker.acquireInitialChannel().observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(data -> {

            if (data != null) {
                final PlaybackTimingState timingLogger = new PlaybackTimingState(data);
                Completable startPlaybackObservable;
                if (checkRestricted) {
                    // With checkRestricted set, the chosen channel's current program is checked. A
                    // null result means its rating is blocked or its program is unavailable, and
                    // that becomes an error.
                    startPlaybackObservable = ChannelPicker.findPlayableFrom(data.channelInfo).flatMapCompletable(channelItem -> {

                        if (channelItem == null) {
                            return Completable.error(new RuntimeException("Current channel has restricted content."));
                        }
                        return buildPlaybackObservable(timingLogger);
                    });
                } else {
                    startPlaybackObservable = buildPlaybackObservable(timingLogger);
                }
                // Any error from the restriction check or from playback falls back to playChannel.
                // That looks for the next playable channel after this one, going upward.
                return startPlaybackObservable.onErrorResumeNext(throwable -> {
                    return playChannel(data.channelInfo);
                });
            } else {
                // No initial channel becomes an error, which shows the marketing tile and is
                // logged by the subscriber.
                return Completable.error(new RuntimeException("No initial channel found"));
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .doOnError((Action1<Throwable>) t -> ((TvControllerFragment)presenter).backgroundPlaybackFragment.showMarketingTile())
        .subscribe(
            () -> {},
            ex -> RemoteLogHub.getInstance().log("r2", EventConstants.LogLevel.ERROR, "Failed to play initial channel with error: " + ex)
        );
    }

    public void startPlayback(final PlaybackTimingState pendingData) {
        if (playbackSubscription != null) {
            playbackSubscription.unsubscribe();
            playbackSubscription = null;
        }

        // We might have had some asynchronous calls that end up
        // calling the next part of this while the app is backgrounded
        // if that is the case, just drop the call
        if (AppManager.appLifecycle.state == AppLifecycle.State.BACKGROUND) {

            // Returns before building a chain, so nothing plays while the app is in the
            // background.
            return;
        }

        playbackSubscription = buildPlaybackObservable(pendingData).subscribe(
            () -> {},
            error -> {
                RemoteLogHub.getInstance().log("r2", EventConstants.LogLevel.ERROR, "Error while trying to start playback {}", error.getMessage());
                if (error instanceof PlaybackException && ((PlaybackException) error).mPlaybackErrorType
                    == 14) {
                    // Playback error type 14: restart the initial playback if nothing is playing
                    int state = PlaybackStateCompat.STATE_NONE;
                    // If there is no controller or no playback state, the state stays STATE_NONE,
                    // which counts as nothing playing.
                    MediaControllerCompat controller = MediaSessionManager.getInstance().mediaController;
                    if (controller != null) {
                        PlaybackStateCompat compat = controller.getPlaybackState();
                        if (compat != null) {
                            state = compat.getState();
                        }
                    }
                    if (state == PlaybackStateCompat.STATE_NONE || state == PlaybackStateCompat.STATE_STOPPED) {
                        // The restart passes true, so the restriction check runs again for the
                        // initial channel.
                        startInitialPlayback(true);
                    }
                }
            });
    }

    /**
     * Builds playback observable.
     *
     * @return Observable.
     */
    public final Completable buildPlaybackObservable(final PlaybackTimingState timingState) {

        final Uri playUri;
        try {
             playUri = ReceiverOwner.createPlaybackUri(timingState);
        } catch (IllegalArgumentException exception) {
            RemoteLogHub.getInstance().log("r2", EventConstants.LogLevel.ERROR, "exception in getting uri to startPlayback: {}", exception);
            // A URI that cannot be built fails the chain right away, before any state is recorded
            // or checks run.
            return Completable.error(exception);
        }

        // If the session already has a request in progress for this URI, play is resumed through
        // the transport controls and all checks are skipped.
        if (isPlayingUri(playUri)) {
            // The same URI is already being requested.
            return Completable.fromAction(() -> {
                MediaSessionManager.getInstance().currentSession.mediaController.getTransportControls().play();
                if (stopListener != null) {
                    stopListener.refresh();
                }
            }).subscribeOn(AndroidSchedulers.mainThread());
        }

        // The first step of the chain records the timing state and content. A retry from showError
        // therefore uses this content even when a later check fails.
        Completable playbackCompletable = Completable.fromAction(() -> {
            ((TvControllerFragment)presenter).backgroundPlaybackFragment.hideNetworkError();
            this.pendingData = timingState;
            currentContent = timingState.contentData;
        });

        Activity context = ((UiFlowNavigator)host).activity;
        Completable playbackCheckerCompletable = Completable.complete();
        // While EasAlertListener.tvEasActive is set, playback checks are skipped and this step
        // completes at once.
        if (!EasAlertListener.tvEasActive) {
            playbackCheckerCompletable = new PlaybackChecker().checkPlayback(context, timingState, true);
        }

        // The order is: record state, run the checks, then start the session on the main thread
        // only after both complete.
        return playbackCompletable.andThen(playbackCheckerCompletable)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(() -> {
                // When the disable-playback config override is true, the chain completes after the
                // checks without starting anything.
                if (Boolean.TRUE.equals(AppConfigOverrides.getBooleanOverride(AppStrings.pref_config_disable_playback))) {
                    // if playback disabled just resume presenter.
                    return;
                }
                if (stopListener != null) {
                    stopListener.refresh();
                }
                ((TvControllerFragment)presenter).mediaSessionHelper.snackBarPending = pendingData.autoplay;
                // pendingData here is the field set in the first step of this chain, so it is the
                // same object as timingState.
                TimingLogger logger = pendingData.timingLogger;
                if (logger != null) {
                    logger.addSplit("constructed Uri");
                }

                if (playUri != null) {

                    ((TvControllerFragment)presenter).backgroundPlaybackFragment.hideMarketingTile();
                    // With no current session nothing is started. The URI is checked again here
                    // because a request for it may have started since the chain was built.
                    PlaybackSession session = MediaSessionManager.getInstance().currentSession;
                    // If we're already playing this channel, don't bother
                    if (session != null && !isPlayingUri(playUri)) {

                        RemoteLogHub.getInstance().log("r2", EventConstants.LogLevel.INFO, "startPlayback URI == {}", playUri);
                        // keepPendingListener follows the ended flag of the timing state, and
                        // checks are skipped during an active alert.
                        PlaybackOptions options = new PlaybackOptions();
                        options.timingLogger = logger;
                        options.keepPendingListener = pendingData.ended;
                        options.skipChecks = EasAlertListener.tvEasActive;

                        boolean authSuccess = session.authorizeAndStart(
                                playUri, options);

                        if (authSuccess) {
                            // The loading screen is shown only when the timing state allows it to
                            // start.
                            if (pendingData.startAllowed) {
                                ((UiFlowNavigator) host).showLoadingFragment(currentContent);
                                if (logger != null) {
                                    logger.addSplit("showing loading screen");
                                }
                            }
                            // For a program on air the current event is its channel.
                            TvControllerFragment fragment = (TvControllerFragment) presenter;
                            if (!EasAlertListener.tvEasActive) {
                                if (currentContent.dataType == ContentData.Type.PROGRAM && currentContent.isOnAir()) {
                                    ChannelItem channel = AppManager.coreManager.getChannelManager().getChannelById(currentContent.program.channel_id);
                                    // If no channel matches the program's channel_id, the previous
                                    // contentData stays in place.
                                    if (channel != null) {
                                        fragment.userExperience.contentData = ContentUtils.channelToContentData(channel);
                                    }
                                } else {
                                    fragment.userExperience.contentData = currentContent;
                                }
                            }
                            // Channels, seeks and live programs use live mode; all other content
                            // uses non-live mode.
                            if (currentContent.dataType == ContentData.Type.CHANNEL || pendingData.seeking
                                    || currentContent.isLiveProgram()) {
                                ((TvControllerFragment)presenter).userExperience.mode = UserExperienceModel.Mode.LIVE_MODE;
                            } else {
                                ((TvControllerFragment)presenter).userExperience.mode = UserExperienceModel.Mode.NON_LIVE_MODE;
                            }
                        } else {
                            // A failed authorization shows an error alert whose retry plays
                            // currentContent again.
                            showError("authorizeAndStartPlaybackForUri failed", null);
                        }
                    } else {
                        RemoteLogHub.getInstance().log("r2", EventConstants.LogLevel.DEBUG, "Item is already being played.");
                    }
                }

        }).doOnError(throwable -> {
            // Playback exceptions get the playback error alert. Any other error is logged and
            // shown as a generic error with a retry.
            if (throwable instanceof PlaybackException) {
                PlaybackAlerts.showPlaybackError(context, null, throwable);
            } else {
                RemoteLogHub.getInstance().log("NET003DEBUG", EventConstants.LogLevel.ERROR,
                        "exception in startPlayback (possibly getting uri to startPlayback): {}", throwable);
                showError(throwable.toString(), throwable);
            }
        });

    }

    /**
     * Plays content.
     *
     * @param data content.
     */
    public void playContent(ContentData data) {

        if (data == null) {

            // A null item is ignored, so a retry with no recorded content does nothing.
            return;
        }
        // Each call builds a new timing state from the item, and startPlayback cancels any running
        // chain.
        startPlayback(new PlaybackTimingState(data));
    }

    public final void showError(String error, Throwable throwable) {
        RemoteLogHub.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG, "PlaybackHelper showError");

        ErrorAlert.Builder alert = new ErrorAlert.Builder("PlaybackHelper error: " + error);
        alert.setRetryAction(() -> playContent(currentContent));
        alert.cause = throwable;
        alert.setContext(((UiFlowNavigator)host).activity).show(((UiFlowNavigator)host).activity);
    }

    /**
     * True only when a session exists and already has a request in progress for this URI.
     */
    public final boolean isPlayingUri(Uri playUri) {
        PlaybackSession session = MediaSessionManager.getInstance().currentSession;
        boolean result = session != null && session.isRequestInProgress(playUri);
        return result;
    }

    public Completable playChannel(ChannelItem channel) {
        // The next playable channel is searched on the io scheduler, starting after the given
        // channel and wrapping around the list. Playback is then built on the main thread.
        return ChannelPicker.findNextPlayable(channel, Schedulers.io(), TVParentalControlOverlay.ChannelChangeDirection.DIRECTION_UP).observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(channelItem -> {
                    return buildPlaybackObservable(new PlaybackTimingState( ContentUtils.channelToContentData(channelItem)));
                });
    }
}
