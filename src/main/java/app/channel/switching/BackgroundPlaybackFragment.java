/*
 * Hosts the full-screen background video player and turns its media-session state changes into UI.
 * onCreateView creates the player session and registers ErrorDialog as the media controller
 * callback on the main thread. ErrorDialog shows a spinner after one second of buffering and a
 * network error screen after fifteen. Errors are retried silently up to three times before an
 * error dialog or the marketing splash tile is shown. A standby timer armed on PLAYING pushes
 * StandbyFragment when it expires, and lifecycle methods pause, resume, stop or close the session,
 * while session callbacks are forwarded to SessionNotifier and stats to PlaybackTimer.
 */
package app.channel.switching;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.error.ErrorEvent;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.mediaengine.PlayerBufferingCause;
import com.symerex.client.util.NetworkUtil;

import app.base.AppServices;
import app.error.ErrorAlert;
import app.error.NetworkError;
import d.a.a.a.b.analytics.Analytics;
import app.di.AppComponent.RestClientComponent;
import d.a.a.a.b.epg.ChannelItem;
import app.error.code.ErrorCodeBuilder;
import app.analytics.RemoteLogHub;
import app.captions.MediaSessionManager;
import app.captions.PlaybackAlerts;
import app.captions.ReceiverOwner;
import app.playback.session.PlaybackSessionModel;
import app.media.session.Playable;
import app.media.session.PlaybackSession;
import app.media.session.SessionNotifier;
import app.media.session.SessionRegistry;
import app.playback.resolution.StartoverDialogController;
import app.media.stats.PlaybackTimer;
import app.session.SessionManager;
import app.settings.AppConfigOverrides.OohOverrides;
import app.settings.AppConfigOverrides.StandbyOverrides;
import app.alert.AlertQueue;
import app.content.AppUtils;
import app.content.dictionary.Dictionary;
import app.data.rx.DelayedAction;
import app.animation.ContentSource;
import app.animation.LayoutIds;
import app.animation.StringIds;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.eas.alert.EasAlertListener;
import app.tv.mainmenu.UiFragmentInterface;
import app.track.model.AudioTrackKey;
import app.track.model.StringUtils;
import app.media.stats.MediaStats2;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BackgroundPlaybackFragment extends Fragment implements PlaybackListener, PlaybackSession.PlaybackCallback, Playable {

    /**
     * Replaced in onCreateView, which closes any previous handle first, and closed again in
     * onDestroyView. Most methods here read its session without a null check, so they assume
     * onCreateView has run.
     */
    public SessionRegistry.SessionHandle playerSession;
    /**
     * Taken from MediaSessionManager right after createPlayer; mediaCallback is registered on it,
     * so every playback state arrives through ErrorDialog.
     */
    public MediaControllerCompat mediaController;

    /**
     * Set to false in onCreateView and on every PLAYING state; the default branch of the state
     * switch hides the network error screen only while it is false.
     */
    public boolean playbackStarted;
    /**
     * Holds the result of requestVisibleBehind from onPause; onResume restarts a paused player
     * only when this is false.
     */
    public boolean visibleBehind;

    public SimpleDraweeView splashImageView;
    public ProgressBar bufferingSpinner;
    public LinearLayout networkErrorLayout;
    public TextView networkTimeoutText;

    public TextView mediaStatsView;
    public ErrorAlert.Builder errorDialog;
    /**
     * Created in onCreate, before onCreateView can register any callback that reaches it through
     * resetBufferingState, showBuffering or onStopped.
     */
    public PlaybackTimer statsTracker;
    /**
     * Refreshed from the session on each BUFFERING state and cleared on STOPPED.
     */
    public PlaybackSessionModel currentContent;

    /**
     * One-second delay before the buffering spinner appears; PLAYING, ERROR and a new BUFFERING
     * state unsubscribe it, so buffering that ends within the second never shows the spinner.
     */
    public Subscription bufferingTimer;
    /**
     * Fifteen-second timer that leads to onLongBuffering. Null means none is pending; BUFFERING
     * starts one only then, and cancelLongBufferingTimer sets it back to null.
     */
    public Subscription longBufferingTimer;

    public long lastPosition; // position reported by the last playing state

    /**
     * Armed by startStandbyTimer; once it has been created, resetStandbyTimer is allowed to
     * restart it.
     */
    public Subscription standbyTimer;

    /**
     * Cast to UiFlowNavigator wherever a screen is pushed or popped or the loading fragment is
     * checked, so it must be of that type; it is also handed, with actionHandler, to
     * PlaybackHelper and PlaybackUtils.
     */
    public UiFragmentInterface presenter;
    public ContentSource actionHandler;
    /**
     * Subscribed in onCreate to in-home status changes and unsubscribed in onDestroy.
     */
    public Subscription inHomeSubscription;

    /**
     * Posts work to the main looper; view changes made from the in-home subscriber and other
     * callbacks go through it, and the media controller delivers its callbacks on it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Looks up the active session, or null when no handle exists yet, and lets
     * StartoverDialogController decide. It receives releaseControllers and a fresh PlaybackHelper
     * that calls startInitialPlayback(false) as the two actions, and its boolean becomes the
     * result.
     */
    @Override
    public boolean isActive() {
        PlaybackSession activeSession;
        if (playerSession != null) {
            activeSession = playerSession.getSession();
        } else {
            activeSession = null;
        }
        return StartoverDialogController.INSTANCE.playStartoverIfExpired(this::releaseControllers, () -> {
            PlaybackHelper newPlayback = new PlaybackHelper(presenter, actionHandler);
            newPlayback.startInitialPlayback(false);
        }, activeSession);
    }

    /**
     * Reacts to playback state changes of the media session
     */
    public ErrorDialog mediaCallback = new ErrorDialog();

    /**
     * The media session callback. It also shows the playback errors, and RetryCallback shows an
     * error again through it.
     */
    public class ErrorDialog extends MediaControllerCompat.Callback {
        public final BackgroundPlaybackFragment fragment = BackgroundPlaybackFragment.this;
        /** Position, in ms, of the error state that show() replays. */
        public long position;
        /**
         * Last distinct state handled; it is set to null after every ERROR so that the next error,
         * including one replayed by show(), is not dropped as a repeat.
         */
        public PlaybackStateCompat lastState;
        /**
         * Number of silent retries since the last PLAYING state or the last error that was shown;
         * it is capped at three.
         */
        public int silentRetries = 0;
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {

            // Updated before the repeat check below, so positions from consecutive PLAYING states
            // are still recorded even though the rest of the handling is skipped.
            if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                lastPosition = state.getPosition();
            }

            // A state with the same state code as the previous one is ignored; for example
            // BUFFERING followed by BUFFERING neither restarts the spinner timer nor logs again.
            if(lastState != null) {
                if(lastState.getState() == state.getState()) {
                    return;
                }
            }

            lastState = state;
            // True only while the most recent distinct state is PLAYING; any other state clears
            // it, and onDestroyView clears it too.
            SessionManager.getInstance().forceExpired = lastState.getState() == PlaybackStateCompat.STATE_PLAYING;
            switch (lastState.getState()) {
                case PlaybackStateCompat.STATE_BUFFERING:
                    currentContent = getCurrentContent();
                    PlayerBufferingCause cause = null;
                    // The cause comes from the BUFFERING_CAUSE extra; without extras, or without
                    // that key, the state is treated as NEW_SESSION, which showBuffering only
                    // logs.
                    if (state.getExtras() != null) {
                        cause = (PlayerBufferingCause) state.getExtras().getSerializable("BUFFERING_CAUSE");
                    }
                    if (cause == null) {
                        cause = PlayerBufferingCause.NEW_SESSION;
                    }
                    // Drops a spinner timer still pending from an earlier buffering, so at most
                    // one is scheduled.
                    if (bufferingTimer != null && !bufferingTimer.isUnsubscribed()) {
                        bufferingTimer.unsubscribe();
                    }
                    bufferingTimer = null;
                    // The spinner is scheduled only while the navigator's loading fragment is
                    // hidden; otherwise no bufferingTimer exists for this buffering.
                    if (((UiFlowNavigator) presenter).loadingFragment.isHidden()) {
                        final PlayerBufferingCause finalCause = cause;
                        bufferingTimer = Observable.timer(1L, TimeUnit.SECONDS)
                                .subscribeOn(Schedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread())
                                .toSingle()
                                .subscribe((num) -> showBuffering(finalCause, num),
                                        BackgroundPlaybackFragment::ignoreTimerError);
                    }
                    // Started only when none is pending, so the fifteen seconds count from the
                    // first BUFFERING state after the previous cancellation.
                    if (longBufferingTimer == null) {
                            longBufferingTimer = Observable.timer(15L, TimeUnit.SECONDS)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .toSingle()
                                    .subscribe(BackgroundPlaybackFragment.this::onLongBuffering,
                                            BackgroundPlaybackFragment::ignoreLongBufferingError);
                    }
                    break;

                case PlaybackStateCompat.STATE_PLAYING:
                    // Reaching PLAYING resets the silent retry budget, so a stream that recovers
                    // gets three fresh retries on its next failure.
                    silentRetries=0;
                    playbackStarted = false;
                    if (bufferingTimer != null && !bufferingTimer.isUnsubscribed()) {
                        bufferingTimer.unsubscribe();
                    }
                    bufferingTimer = null;
                    cancelLongBufferingTimer(BackgroundPlaybackFragment.this);
                    hideNetworkError();
                    resetBufferingState(BackgroundPlaybackFragment.this);
                    // The standby countdown is armed on the first PLAYING state and not restarted
                    // by later ones while it is still running; ERROR cancels it.
                    if (standbyTimer == null || standbyTimer.isUnsubscribed()) {
                        startStandbyTimer();
                    }
                    break;

                case PlaybackStateCompat.STATE_ERROR:
                    // Same cleanup as PLAYING for the spinner and long buffering timers, and the
                    // standby timer is also cancelled, so no timer fires over an error screen.
                    if (bufferingTimer != null && !bufferingTimer.isUnsubscribed()) {
                        bufferingTimer.unsubscribe();
                    }
                    bufferingTimer = null;
                    cancelLongBufferingTimer(BackgroundPlaybackFragment.this);
                    resetBufferingState(BackgroundPlaybackFragment.this);
                    cancelStandbyTimer();

                    final CharSequence errorMessage = lastState.getErrorMessage();
                    final String diagnosticCode;
                    // Without extras the code stays 0 and the diagnostic code is empty. With
                    // extras, Bundle.getLong gives 0 for a missing key and getString gives null,
                    // which the tag assignments below guard against.
                    long errorCode = 0;
                    if (lastState.getExtras() != null) {
                        errorCode = lastState.getExtras().getLong("ERRORCODE");
                        diagnosticCode = lastState.getExtras().getString("DIAGNOSTIC_CODE");
                    } else {
                        diagnosticCode = "";
                    }
                    RemoteLogHub.getInstance().log("BackgroundPlaybackFragment", EventConstants.LogLevel.ERROR,
                            "could not play content due to error: {}", new Object[]{errorMessage});
                    AlertQueue.reset();
                    final ErrorAlert.RetryListener retry = new RetryCallback(this, errorCode, errorMessage, diagnosticCode);
                    // No silent retry while the session has an alternate media id
                    final PlaybackSession.PlaybackRequest request = playerSession != null ? playerSession.getSession().currentRequest : null;
                    // A silent retry also needs live playback or an in-home user, and fewer than
                    // three retries so far. Retries 0, 1 and 2 are allowed; after the third,
                    // silentRetries is 3 and the next error shows its dialog.
                    boolean silentRetryMode = !(playerSession != null
                            && StringUtils.isNotEmpty(request != null ? request.alternateMediaId : ""))
                            && (PlaybackAlerts.isPlayingLive() || !AppUtils.isUserOutOfHome())
                            && silentRetries < 3;
                    if(silentRetryMode) {
                        RemoteLogHub.getInstance().log("BackgroundPlaybackFragment", EventConstants.LogLevel.ERROR,
                                "media sessionWrapper error occurred; retry silently #{}", new Object[]{silentRetries});
                        // These five codes each have their own branch below, so they skip silent
                        // retry and go straight to their dialog or screen.
                        if (errorCode == 2181038229L || errorCode == 412L || errorCode == 409L
                                || errorCode == 2147876930L || errorCode == 9L) {
                            silentRetryMode = false;
                        }

                        if(silentRetryMode) {
                            RemoteLogHub.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG, "SILENT RETRY ACTIVATED: " +
                                            "backgroundplaybackfragment error, errorCode == {} " +
                                            "error message from media sessionWrapper == {} " +
                                            "network available: {}",
                                    new Object[]{errorCode, errorMessage,
                                            isAdded() ? Boolean.valueOf(NetworkUtil.isNetworkAvailable(getActivity())) : "NA"});
                            silentRetries++;
                            retry.onRetry();
                            // Clearing lastState and returning skips the dialogs and the splash
                            // tile, and lets the next state be handled even if it is another
                            // ERROR.
                            lastState = null;
                            return;
                        }
                    }
                    // Any error that reaches a dialog or screen resets the retry count, so the
                    // next failure can again be retried silently three times.
                    silentRetries=0;
                    // Shown with an offline NetworkError, a NET code built with httpStatus 1 and
                    // the retry listener; unlike the next two branches, it has no errorDialog
                    // guard.
                    if (errorCode == 2181038229L) {
                        ErrorCodeBuilder options = new ErrorCodeBuilder("NET");
                        options.httpStatus = 1;
                        String code = options.build();
                        NetworkError networkError = new NetworkError();
                        networkError.offline = true;
                        ErrorAlert.Builder error = networkError.setErrorCode(code);
                        error.setRetryListener(retry);
                        error.showWithoutActivity();
                    } else if (errorCode == 412L) {
                        // Shown only when no tracked dialog is open. The dismiss listener clears
                        // errorDialog so a later error of this kind can show again; the dialog has
                        // only an OK button and no retry.
                        if(errorDialog == null) {
                            ErrorAlert.Builder builder = new ErrorAlert.Builder("Don't cross the streams");
                            builder.titleId = StringIds.media_err_stream_manager_resource_limit_title;
                            builder.messageId = StringIds.media_err_stream_manager_resource_limit_message;
                            ErrorAlert.Builder dialog = builder.setErrorCode(diagnosticCode);
                            dialog.setOkButton();
                            dialog.dismissListener = dialogInterface -> errorDialog = null;
                            errorDialog = dialog;
                            errorDialog.showWithoutActivity();
                        }
                    } else if (errorCode == 409L) {
                        if(errorDialog == null) {
                            ErrorAlert.Builder builder = new ErrorAlert.Builder("Same Ip Streaming");
                            builder.titleId = StringIds.same_ip_error_title;
                            builder.messageId = StringIds.same_ip_error_message;
                            ErrorAlert.Builder dialog = builder.setErrorCode(diagnosticCode);
                            dialog.setOkButton();
                            dialog.dismissListener = dialogInterface -> errorDialog = null;
                            errorDialog = dialog;
                            errorDialog.showWithoutActivity();
                        }
                    } else if (errorCode == 2147876930L) {
                        // With a network the user gets a retryable dialog coded NET 823; without
                        // one the in-player network error screen is shown with the same 823
                        // status.
                        if(NetworkUtil.isNetworkAvailable(getContext())) {
                            ErrorAlert.Builder builder = new ErrorAlert.Builder("Timeout exception during streaming");
                            builder.titleId = StringIds.no_network_error_title;
                            builder.setMessage(Dictionary.getInstance().trans(StringIds.no_network_error_message));
                            ErrorCodeBuilder options = new ErrorCodeBuilder("NET");
                            options.httpStatus = 823;
                            // The (int) cast keeps the low 32 bits, so 2147876930 becomes
                            // -2147090366 in the error code's sub-code.
                            options.subCode = (int)errorCode;
                            options.tag = diagnosticCode != null ? diagnosticCode : "";
                            ErrorAlert.Builder error = builder.setOptions(options);
                            error.setRetryListener(retry);
                            error.showWithoutActivity();
                        } else {
                            showNetworkError("Timeout exception during streaming, no network available", 823);
                        }
                    } else if( errorCode == 9L) {
                        // Goes straight to the in-player network error screen with status 825,
                        // without a dialog or retry listener.
                        showNetworkError("No internet error during streaming", 825);
                    } else {
                            // Every other code needs an attached context; when it is null nothing
                            // is shown here, but the splash tile below still appears.
                            Context ctx = getContext();
                            if (ctx != null) {
                                final String message = Dictionary.getInstance().trans(StringIds.server_not_available_message) + "\n";

                                RemoteLogHub.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG, "backgroundplaybackfragment " +
                                        "error, errorCode == {} " +
                                        "error message from media sessionWrapper == {} " +
                                        "network available: {}",
                                        new Object[]{errorCode, errorMessage, NetworkUtil.isNetworkAvailable(ctx)});

                                // A dialog appears only when no tracked dialog exists and the
                                // network is available; otherwise the error is only logged and the
                                // splash tile is shown.
                                if (errorDialog == null && NetworkUtil.isNetworkAvailable(ctx)) {
                                    // The title embeds the code in hex, for example errorCode 26
                                    // gives "Media error (0x1a)"; the error code is MED with
                                    // status 26 and the cast code as sub-code.
                                    ErrorAlert.Builder builder = new ErrorAlert.Builder(String.format("Media error (0x%x)", errorCode));
                                    builder.setMessage(message);
                                    ErrorCodeBuilder options = new ErrorCodeBuilder("MED");
                                    options.httpStatus = 26;
                                    options.subCode = (int)errorCode;
                                    options.tag = diagnosticCode != null ? diagnosticCode : "";
                                    ErrorAlert.Builder dialog = builder.setOptions(options);
                                    dialog.setRetryListener(retry);
                                    errorDialog = dialog;
                                    // For code 4 the title and message are replaced with DRM
                                    // rights texts, both formatted with the user's device label,
                                    // and the error code becomes MED status 3. titleId -1 makes
                                    // the literal title take effect.
                                    if (errorCode == 4L) {
                                        final String title = Dictionary.getInstance()
                                                .transFormat(StringIds.alert_no_drm_rights_title, ImmutableMap.of("{DEVICE_TYPE}", AppManager.getUserDeviceLabel()));
                                        errorDialog.titleId = -1;
                                        errorDialog.title = title;
                                        errorDialog.setMessage(Dictionary.getInstance()
                                                .transFormat(StringIds.alert_no_drm_rights_body, ImmutableMap.of("{DEVICE_TYPE}", AppManager.getUserDeviceLabel())));
                                        ErrorCodeBuilder drmOptions = new ErrorCodeBuilder("MED");
                                        drmOptions.httpStatus = 3;
                                        drmOptions.subCode = (int)errorCode;
                                        drmOptions.tag = diagnosticCode != null ? diagnosticCode : "";
                                        errorDialog = errorDialog.setOptions(drmOptions);
                                    }
                                    errorDialog.showWithoutActivity();
                                }
                            }
                        }
                        // Every non-silent error ends here. showMarketingTile stops the transport
                        // and the blackout timer before the splash image goes up.
                        showMarketingTile();
                    // Cleared so that a repeated ERROR, such as the one show() replays, is handled
                    // again instead of being skipped.
                    lastState = null;
                    break;

            // STOPPED forgets the current content and then takes the default cleanup shared with
            // every other state.
            case PlaybackStateCompat.STATE_STOPPED:
                currentContent = null;
                // fall through
                default:
                    cancelLongBufferingTimer(BackgroundPlaybackFragment.this);
                    // The network error screen is hidden only while playbackStarted is false; the
                    // long buffering timer and the spinner are cleared in every case.
                    if (!playbackStarted){
                        hideNetworkError();
                    }
                    resetBufferingState(BackgroundPlaybackFragment.this);
                    break;
            }
        }

        /**
         * Shows the error of the given code again. The error is replayed as a new ERROR state at
         * position, so it takes the same path as an error from the session: silent retries first,
         * then the dialog for the code.
         */
        public void show(long errorCode, CharSequence errorMessage, String diagnosticCode, ErrorAlert.RetryListener retry) {
            // The keys match those read in the ERROR branch. Because lastState was cleared after
            // the previous error, the replayed state is not discarded as a repeat and goes through
            // the silent retry count again.
            Bundle extras = new Bundle();
            extras.putLong("ERRORCODE", errorCode);
            extras.putString("DIAGNOSTIC_CODE", diagnosticCode);
            onPlaybackStateChanged(new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_ERROR, position, 1f)
                    .setErrorMessage(0, errorMessage)
                    .setExtras(extras)
                    .build());
        }
    }

    /**
     * Null when no player session handle exists yet; otherwise the session's model, which may
     * itself be null.
     */
    public final PlaybackSessionModel getCurrentContent(){
        return (playerSession != null ? playerSession.getSession().sessionModel : null);
    }
    public void hideNetworkError() {
        // The visibility check runs on the calling thread; the change itself is posted to the main
        // thread, and nothing is logged or posted when the screen is already hidden.
        if (networkErrorLayout.getVisibility() == View.VISIBLE) {
            RemoteLogHub.getInstance().logDebug("BackgroundPlaybackFragment", "Hiding network error screen");
            mainHandler.post(() -> networkErrorLayout.setVisibility(View.GONE));
        }
    }

    public void hideMarketingTile() {
        // On the main thread the splash is hidden, any running tile rotation is unsubscribed and
        // the pending tile target is dropped.
        mainHandler.post(()->{
            splashImageView.setVisibility(View.GONE);
            MarketingTiles tiles = MarketingTiles.getInstance();
            Subscription subscription = tiles.rotationSubscription;
            if (subscription != null && !subscription.isUnsubscribed()) {
                tiles.rotationSubscription.unsubscribe();
            }
            tiles.pendingTarget = null;
        });
    }

    /**
     * Its action cancels and then re-arms the standby timer, so a trigger restarts the full
     * countdown with freshly read settings; when the action runs is governed by DelayedAction,
     * which onCreate schedules.
     */
    public DelayedAction inactivityTimer = new DelayedAction(() -> {
        cancelStandbyTimer();
        startStandbyTimer();
    });

    /**
     * Reset the inactivity timer which will bring up the standby fragment upon expiry
     */
    public void resetStandbyTimer() {
        // Does nothing until the standby timer has been created at least once, so user activity
        // before the first PLAYING state does not arm it.
        if (standbyTimer != null) {
            inactivityTimer.trigger.onNext(true);
        }
    }

    /**
     * A pushed screen counts as user activity, so the standby countdown starts over.
     */
    public void onUiFragmentPushed() {
        resetStandbyTimer();
    }

    /**
     * Leaving the standby screen counts as user activity, so the standby countdown starts over.
     */
    public void resumeFromStandby() {
        resetStandbyTimer();
    }

    /**
     * Show the marketing tile(splash image)
     */
    public void showMarketingTile() {
         // The transport and the blackout timer are stopped at once on the calling thread; only
         // the view work is posted.
         releaseControllers();

        mainHandler.post(() -> {
            if(getContext() == null) {
                return;
            }

            // The posted work returns early when the fragment is detached, so no tile is loaded
            // into a view with no context.
            splashImageView.setVisibility(View.VISIBLE);

            // Anonymous users, when anonymous mode is allowed, get tile set 0; logged-in users get
            // 1 when out of home and 2 when in home, as the log lines state.
            if (((RestClientComponent) AppManager.component).getLoginController().getLoginStatus() != LoginStatus.LoggedIn
                    && FeatureFlags.getAllowAnonymousMode()) {
                MarketingTiles.getInstance().loadTiles(0, splashImageView);
            } else {
                if(AppUtils.isUserOutOfHome()) {
                    RemoteLogHub.getInstance().log("BackgroundPlaybackFragment", EventConstants.LogLevel.INFO,
                            "Loading OOH/OOM Marketing Tile", new Object[0]);
                    MarketingTiles.getInstance().loadTiles(1, splashImageView);
                } else {
                    RemoteLogHub.getInstance().log("BackgroundPlaybackFragment", EventConstants.LogLevel.INFO,
                            "Loading IH/IM Marketing Tile", new Object[0]);
                    MarketingTiles.getInstance().loadTiles(2, splashImageView);
                }
            }
        });
    }

    public final void startStandbyTimer() {
        // Precedence: client config, then a non-empty standby_timer profile property, then a
        // non-null StandbyOverrides delay. For example config 3600, property "1800" and no
        // override give 1800 seconds; a non-numeric property makes parseInt throw
        // NumberFormatException.
        int timeout = AppServices.getClientConfig().getInt("standby_timeout_sec");
        String property = ((RestClientComponent) AppManager.component).getProfileManager()
                .getExtendedProperty("standby_timer");
        if (StringUtils.isNotEmpty(property)) {
            timeout = Integer.parseInt(property);
        }
        if (StandbyOverrides.getStandbyDelay() != null) {
            timeout = StandbyOverrides.getStandbyDelay();
        }
        RemoteLogHub.getInstance().log("BackgroundPlaybackFragment", EventConstants.LogLevel.DEBUG,
                "StandByTimer enabled with %d seconds", new Object[]{timeout});

        // Zero or a negative value disables standby; no timer is created and standbyTimer keeps
        // its previous value.
        if (timeout <= 0) {
            RemoteLogHub.getInstance().log("BackgroundPlaybackFragment", EventConstants.LogLevel.DEBUG,
                    "StandByTimer disabled", new Object[0]);
            return;
        }
        // Counts on the io scheduler and delivers on the main thread, so the fragment push runs on
        // the main thread.
        standbyTimer = Observable.timer(timeout, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toSingle()
                .subscribe(new SingleSubscriber<Long>() {
                    @Override
                    public void onSuccess(Long num) {
                        // The timer is cancelled first, then the media stats record a USER end
                        // with session_expired before StandbyFragment is pushed with this fragment
                        // as its listener.
                        cancelStandbyTimer();
                        MediaStats mediaStats = RemoteLogHub.getInstance().mediaStats;
                        mediaStats.VideoEndReason = "USER";
                        mediaStats.VideoEndReasonDetail = "session_expired";
                        StandbyFragment standbyFragment = new StandbyFragment();
                        standbyFragment.listener = BackgroundPlaybackFragment.this;
                        ((UiFlowNavigator) presenter).pushUIFragment(standbyFragment, true);
                        this.unsubscribe();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        this.unsubscribe();
                    }
                });
    }

    /**
     * Unsubscribing keeps the field non-null, which lets resetStandbyTimer restart it later; null
     * only means it was never created.
     */
    public final void cancelStandbyTimer() {
        if (standbyTimer != null) {
            standbyTimer.unsubscribe();
        }
    }

    /**
     * Releases controllers
     */
    public final void releaseControllers() {
        // mediaController and playerSession are both set in onCreateView, so a non-null controller
        // implies a session. The blackout timer is stopped after the stop.
        if (mediaController != null) {
            mediaController.getTransportControls().stop();
            playerSession.getSession().blackoutController.stopBlackoutTimer();
        }
    }
    /**
     * When the player reports it is prepared, the next program is shown through PlaybackUtils,
     * which gets the presenter, the action handler and the splash view.
     */
    @Override
    public void onPrepared() {
        PlaybackUtils.showNextProgram(presenter, actionHandler, splashImageView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each in-home change is checked against the content now playing. With no content the
        // splash tile appears; in the out-of-home case playback ends; otherwise the tile is
        // refreshed only if it is already visible.
        inHomeSubscription = ((RestClientComponent) AppManager.component).getProfileManager()
                .getInHomeStatusChangedPublisher().subscribe(status -> {
                    final PlaybackSessionModel content = getCurrentContent();
                    final ContentData item = content != null ? content.getCurrentContent() : null;
                    if (item == null) {
                        showMarketingTile();
                    } else if (AppUtils.isUserOutOfHome() && (item.selected ||
                                !item.isRecording()) && !ReceiverOwner.isPlayableNow(item) && !EasAlertListener.tvEasActive) {

                        // Playback ends out of home when the item is selected or not a recording,
                        // is not playable now and no EAS alert is on screen. The reason is
                        // recorded, the navigator pops to its first fragment, and the splash tile
                        // replaces the video.
                        RemoteLogHub.getInstance().log("BackgroundPlaybackFragment", EventConstants.LogLevel.DEBUG,
                                "User Out of Home, Video stopped", new Object[0]);
                        MediaStats mediaStats = RemoteLogHub.getInstance().mediaStats;
                        mediaStats.VideoEndReason = "SYSTEM_INTERRUPT";
                        mediaStats.VideoEndReasonDetail = "outofhome_restrictions";
                        mainHandler.post(() -> ((UiFlowNavigator) presenter).popToFirstFragment(true));
                        showMarketingTile();
                    } else if (splashImageView != null && splashImageView.getVisibility() == View.VISIBLE) {
                        // A tile that is already showing is loaded again, so it matches the new
                        // in-home or out-of-home tile set.
                        showMarketingTile();
                    }

                }, error -> {
                    RemoteLogHub.getInstance().log("BackgroundPlaybackFragment", EventConstants.LogLevel.ERROR,
                            "Error while handling User's in-home status change during playback! "
                                    + ((Throwable) error).getMessage(),
                            new Object[0]);
                });
        // Starts the DelayedAction that resetStandbyTimer later feeds through its trigger.
        inactivityTimer.schedule();

        statsTracker = new PlaybackTimer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment keeps the found views in fields; hideNetworkError, showNetworkError,
        // resetBufferingState and showMarketingTile use them without null checks, so they need
        // this method to have run.
        View rootView = inflater.inflate(LayoutIds.tv_background_playback_fragment, container, false);

        mediaStatsView = (TextView) rootView.findViewById(ViewIds.textviewmediastats);
        splashImageView = (SimpleDraweeView) rootView.findViewById(ViewIds.splash_image_view);
        bufferingSpinner = (ProgressBar) rootView.findViewById(ViewIds.media_buffering_spinner);
        networkErrorLayout = (LinearLayout) rootView.findViewById(ViewIds.network_error_message);
        networkTimeoutText = (TextView) rootView.findViewById(ViewIds.network_timeout_error_textview);

        // The timeout text gets a NET code built with httpStatus 1 appended, the same code used
        // for the offline error dialog.
        ErrorCodeBuilder options = new ErrorCodeBuilder("NET");
        options.httpStatus = 1;
        String error = options.build();
        networkTimeoutText.setText(getResources().getString(StringIds.network_timeout_error_message) + error);
        FrameLayout videoView = (FrameLayout) rootView.findViewById(ViewIds.playback_video_view);
        // A session left from an earlier view is closed before a new one is created, so one player
        // is held at a time.
        if(playerSession != null) {
            RemoteLogHub.getInstance().log("BackgroundPlaybackFragment", EventConstants.LogLevel.DEBUG,
                    "release existing session: {}  and creating a new one",
                    new Object[]{playerSession.getSession().toString()});
            playerSession.close();
        }
        // The player renders into the video frame, and this fragment is passed as its listener.
        playerSession = MediaSessionManager.getInstance().createPlayer(getActivity(), videoView, "BackgroundPlaybackFragment", this);
        mediaController = MediaSessionManager.getInstance().mediaController;
        // Registering with mainHandler delivers state changes on the main thread, which the view
        // updates in ErrorDialog depend on.
        mediaController.registerCallback(mediaCallback, mainHandler);
        playerSession.getSession().callbacks.add(this);
        // The diagnostics view is visible only when the video-diag override is TRUE; null counts
        // as off, the same rule onError2 applies.
        mediaStatsView.setVisibility(Boolean.TRUE.equals(OohOverrides.getVideoDiag()) ? View.VISIBLE : View.GONE);
        playbackStarted = false;

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unsubscribes the in-home listener, the long buffering timer and the inactivity
        // DelayedAction. The standby timer was already cancelled in onPause.
        if (inHomeSubscription != null) {
            inHomeSubscription.unsubscribe();
        }

        if (longBufferingTimer != null) {
            longBufferingTimer.unsubscribe();
        }
        longBufferingTimer = null;

        Subscription inactivitySubscription = inactivityTimer.subscription;
        if (inactivitySubscription != null) {
            inactivitySubscription.unsubscribe();
        }
        getContext();
        AppUtils.doNothing();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // This fragment stops receiving session callbacks before the session is closed, and
        // forceExpired, set while PLAYING, is cleared.
        playerSession.getSession().callbacks.remove(this);
        playerSession.close();
        SessionManager.getInstance().forceExpired = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        RemoteLogHub.getInstance().logDebug("BackgroundPlaybackFragment", "onPause");
        // The standby countdown stops whenever the fragment pauses; it is re-armed by the next
        // PLAYING state.
        cancelStandbyTimer();

        // On Fire TV no visible-behind request is made and playback is not paused here; on API 26
        // and later nothing else happens either.
        if(AppManager.getDeviceType() == DeviceType.FIRE_TV) {
            visibleBehind = false;
        } else if (26 > Build.VERSION.SDK_INT) {
            final PlaybackStateCompat state = mediaController.getPlaybackState();
            if (state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                visibleBehind = getActivity().requestVisibleBehind(true);
            } else {
                visibleBehind = getActivity().requestVisibleBehind(false);
            }
            RemoteLogHub.getInstance().logDebug("BackgroundPlaybackFragment", "onPause : mVisibleBehind : {}", visibleBehind);
            if (!visibleBehind) {
                final MediaControllerCompat.TransportControls controls = mediaController.getTransportControls();
                controls.pause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only when the fragment did not stay visible behind, and a presenter exists, is a PAUSED
        // player started again; playback in any other state is left as it is.
        if (presenter != null && !visibleBehind) {
            if (mediaController != null && mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED) {
                final MediaControllerCompat.TransportControls controls = mediaController.getTransportControls();
                controls.play();
            }
            RemoteLogHub.getInstance().logDebug("BackgroundPlaybackFragment", "onResume : startPlayback()");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start records a Media Player screen view, both in Analytics and as a
        // ViewedScreenEvent on the remote log hub.
        Analytics.trackScreenView("Media Player");
        RemoteLogHub.getInstance().events.onNext(new ViewedScreenEvent("Media Player"));
    }

    @Override
    public void onStop() {
        super.onStop();
        RemoteLogHub.getInstance().logDebug("BackgroundPlaybackFragment", "onStop");
        // Stopping always ends transport and the blackout timer, whether or not the view survives.
        releaseControllers();
    }

    @Override
    public void onStopped() {
        // Clears the pause and seek start times
        statsTracker.pauseStart = 0L;
        statsTracker.seekStart = 0L;
    }

    @Override
    public void onPaused() {
        // Only the seek start is cleared here, while onStopped also clears the pause start; the
        // current channel is then played through PlaybackUtils.
        statsTracker.seekStart = 0L;
        PlaybackUtils.playChannel(presenter, actionHandler, mediaController);
    }

    @Override
    public void onResumed() {
    }

    public void showBuffering(PlayerBufferingCause cause, Long num) {
        // For NEW_SESSION only the content's media type and id are logged, and buffer time is not
        // counted; both may log as null when no content is known.
        if(cause == PlayerBufferingCause.NEW_SESSION) {
            PlaybackSessionModel item = getCurrentContent();
            String asset = item == null || item.mediaType == null ? null : item.mediaType.name();
            String itemID = item == null || item.getCurrentContent() == null ? null : item.getCurrentContent().contentId;
            RemoteLogHub.getInstance().log("INITBUFFERINGDEBUG", EventConstants.LogLevel.DEBUG,
                    "Showing buffering spinner when acquiring new content, media type = {}, ID = {}",
                    new Object[]{asset, itemID});
        } else {
            // Any other cause starts buffer timing in the stats tracker, which resetBufferingState
            // stops once the state changes.
            statsTracker.setBufferStart();
            // NETWORK logs as BUFFERINGDEBUG, SEEK as SEEKBUFFERINGDEBUG, and any other cause,
            // including null, as RESUMEBUFFERINGDEBUG.
            final String LOG_TAG = cause == PlayerBufferingCause.NETWORK ? "BUFFERINGDEBUG" :
                    cause == PlayerBufferingCause.SEEK ? "SEEKBUFFERINGDEBUG" : "RESUMEBUFFERINGDEBUG";
            RemoteLogHub.getInstance().log(LOG_TAG, EventConstants.LogLevel.DEBUG,
                    "Showing buffering spinner, most recent connection records: " + playerSession.getSession().getPlayerInfo(),
                    new Object[0]);
        }
        bufferingSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Errors from the one-second spinner timer are swallowed; the spinner simply does not appear.
     */
    public static void ignoreTimerError(Throwable throwable) {
    }

    /**
     * Runs on the main thread fifteen seconds after buffering began, unless PLAYING, ERROR or
     * another state cancelled the timer first, and shows the network error screen with status 826.
     */
    public void onLongBuffering(Long num) {
        RemoteLogHub.getInstance().log("BackgroundPlaybackFragment", EventConstants.LogLevel.DEBUG,
                "Buffering for longer than 15 seconds", new Object[0]);
        showNetworkError("Buffering for longer than 15 seconds", 826);
    }

    /**
     * Clearing the field matters because the BUFFERING branch starts a new long timer only when it
     * is null.
     */
    public static void cancelLongBufferingTimer(BackgroundPlaybackFragment fragment) {
        if (fragment.longBufferingTimer != null) {
            fragment.longBufferingTimer.unsubscribe();
        }
        fragment.longBufferingTimer = null;
    }

    /**
     * Errors from the long buffering timer are swallowed, so the network error screen is not shown
     * for that buffering.
     */
    public static void ignoreLongBufferingError(Throwable throwable) {
    }

    @Override
    public void onError2(app.media.stats2.MediaStats2 mediaStats2, MediaStats2 bitrateStats) {

        // Stats text is built only when the video-diag override is true, which matches the rule
        // that makes the stats view visible.
        Boolean videoDiag = OohOverrides.getVideoDiag();
        if (videoDiag == null || !videoDiag) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (bitrateStats != null) {
            sb.append("Avg.BR: " + bitrateStats.formatBitrate() + "\n");
        }

        if (mediaStats2 != null) {
            sb.append(mediaStats2.describe());
        }

        final String statsText = sb.toString();

        // The text is dropped when the activity is gone, destroyed, or the fragment is not
        // visible.
        if(getActivity()==null || getActivity().isDestroyed() || !isVisible()) {
            return;
        }
            mediaStatsView.setText(statsText);
    }

    /**
     * Called from the ERROR branch and from onLongBuffering, both on the main thread, and it
     * changes the views directly.
     */
    public final void showNetworkError(String message, int errorCode) {
        RemoteLogHub.getInstance().log("BackgroundPlaybackFragment", EventConstants.LogLevel.DEBUG,
                "Showing network error screen : {}", new Object[]{message});
        RemoteLogHub.getInstance().log("NET008DEBUG", EventConstants.LogLevel.DEBUG,
                "Showing network timeout error due to {}, most recent connection records: {}",
                new Object[]{message, playerSession.getSession().getPlayerInfo()});

        // The given status becomes the NET error code; for example 826 from onLongBuffering is
        // appended to the translated timeout message.
        ErrorCodeBuilder options = new ErrorCodeBuilder("NET");
        options.httpStatus = errorCode;
        String error = options.build();

        String networkErrorMessage = String.format("%s %s",
                Dictionary.getInstance().trans(StringIds.network_timeout_error_message),
                error);
        Analytics.logError(message, Dictionary.getInstance().trans(StringIds.network_timeout_error_message_logging));
        RemoteLogHub.getInstance().events.onNext(new ErrorEvent("Generic network error", networkErrorMessage,
                "Network Error"));
        networkTimeoutText.setText(networkErrorMessage);
        // The screen stays until hideNetworkError runs on a later PLAYING state, or on another
        // state while playbackStarted is false.
        networkErrorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayerEvent(MediaStats2 bitrateStats) {
            // The tracker keeps only the latest bitrate stats; each player event replaces them.
            statsTracker.bitrateStats = bitrateStats;
    }

    @Override
    public void onPlaybackComplete() {

    }

    /**
     * Stops the stats tracker's timing and hides the spinner; the PLAYING, ERROR and default
     * branches call it with this fragment.
     */
    public static void resetBufferingState(final BackgroundPlaybackFragment fragment) {

        fragment.statsTracker.stop();

        fragment.bufferingSpinner.setVisibility(View.GONE);

    }

    @Override
    public void onChannelPlayback(final ChannelItem channel, MediaSessionType type, boolean isBlackedOut) {
        // Session events are not handled here; each is forwarded to SessionNotifier with this
        // fragment as the source.
        SessionNotifier.notifyMediaChanged(this, channel, type, isBlackedOut);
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
    public void onPlaybackPositionUpdate(long position) {
        SessionNotifier.notifySeek(this, position);
    }

    @Override
    public void onBuffering() {
        // Forwards to SessionNotifier.notifyCompleted with this fragment as the source.
        SessionNotifier.notifyCompleted(this);
    }
}
