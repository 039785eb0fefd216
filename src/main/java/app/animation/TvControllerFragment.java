/*
 * Hosts the TV playback screen: it builds a navigator over its child fragments, wires a background
 * playback fragment, and routes remote keys, deep links, network changes, login changes and
 * recording quota alerts to them. The lifecycle callbacks pair up: onStart registers listeners and
 * subscriptions that onStop releases, and onResume and onPause do the same for the network
 * listener and the media controller callback. onStop saves the playback position so
 * resumeLastPlayback can restart the same program, channel time or recording. Keys pass through
 * routeKeyEvent to handleKeyEvent, then to handleKeyCode or handleKeyLongPress, and all three
 * swallow keys while FIRE_TV blocking is on.
 */
package app.animation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.symerex.client.connect.core.ActivityLifeCycleActionHandler;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.flow.FlowAction;
import com.symerex.client.connect.core.lifecycle.AppLifecycle;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.core.recording.QuotaChangeType;
import com.symerex.client.connect.core.recording.QuotaType;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.trickery.ReleaseOverlay;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.connect.core.util.NetworkManager;
import com.symerex.client.connect.tv.LoginStatusChangeController;
import com.symerex.client.connect.tv.UserExperienceModel;
import com.symerex.client.connect.tv.utils.TvSnackBar;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.vending.VendingManager;

import app.deeplink.DeeplinkSetup;
import app.eas.alert.EasAlertListener;
import app.factory.FactoryHolder;
import app.input.keys.KeyNavigator;
import app.input.keys.RemoteNavigationHandler;
import app.ui.helper.CallbackHolder;
import app.ui.helper.QuickChannelCallback;
import app.ui.helper.HelperOverlayUtils;
import app.channel.switching.BackgroundPlaybackFragment;
import app.channel.switching.ChannelPicker;
import app.channel.switching.LoadingFragment;
import app.channel.switching.PinAuthorizer;
import app.channel.switching.PlaybackHelper;
import app.channel.switching.PlaybackInfoOverlayFragment;
import app.channel.switching.PlaybackOptionsOverlayFragment;
import d.a.a.a.a.tvhome.playback.PlaybackFlow;
import app.parental.PinEnforcementOverlayFragment;
import app.recording.ManageRecordingsFragment;
import app.tv.mainmenu.MainMenuFragment;
import app.tv.mainmenu.UiFragmentInterface;
import app.watchnext.WatchNextManager;
import app.base.BaseFragment;
import app.tracking.ScreenTracker;
import d.a.a.a.b.cheat.CheatCodeRegistrar;
import app.settings.AppConfigOverrides;
import app.core.deeplink.DeeplinkRouter;
import app.di.AppComponent.RestClientComponent;
import d.a.a.a.b.epg.ChannelItem;
import d.a.a.a.b.epg.EpgManager;
import app.error.code.ErrorCodeBuilder;
import app.analytics.RemoteLogHub;
import app.captions.MediaSessionManager;
import app.captions.ReceiverOwner;
import app.playback.checks.PlaybackChecker;
import app.media.stats.MediaStats2;
import app.playback.session.PlaybackSessionModel;
import app.playback.resolution.PlaybackTimingState;
import app.media.session.PlaybackSession;
import app.media.session.SessionNotifier;
import app.session.SessionManager;
import app.alert.AlertBuilder;
import app.alert.AlertQueue;
import app.alert.AlertState;
import app.alert.BaseAlert;
import app.alert.SimpleAlert.SimpleAlertBuilder;
import app.content.AppUtils;
import app.content.util.ContentUtils;
import app.content.dictionary.Dictionary;
import app.ui.fps.FpsMonitor;
import app.track.model.AudioTrackKey;
import app.track.model.StringUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * A {@link Fragment} representing the TV Controller.
 */
public class TvControllerFragment extends BaseFragment
        implements ContentSource, NetworkManager.NetworkListener, FlowCallback {

    /**
     * Used as the log tag for most of this fragment's own log lines.
     */
    public static final String TAG = TvControllerFragment.class.getSimpleName();
    /**
     * Static, so it outlives any one fragment instance. onStart sets it the first time it runs in
     * the process and skips the watch-next setup on every later start, even for a new fragment.
     */
    public static boolean sWatchNextLoaded = false;

    /* Presenter */
    public UiFragmentInterface presenter;
    /* Model */
    public UserExperienceModel userExperience = new UserExperienceModel();
    /**
     * Holds the media controller and callback that onResume registers and onPause unregisters. It
     * is created in onActivityCreated, so onResume depends on that having run first.
     */
    public CallbackHolder mediaControllerHolder = null;
    /**
     * Fallback key handler for keys the top UI fragment leaves unhandled. Its action handler is
     * set in onActivityCreated.
     */
    public KeyNavigator keyEventHandler = FactoryHolder.INSTANCE.getProvider().create();
    public Dictionary clientDictionary = ((RestClientComponent) AppManager.component).getClientDictionary();

    //UI helpers
    public BackgroundPlaybackFragment backgroundPlaybackFragment;
    /**
     * Spinner view looked up from the activity layout in onActivityCreated. showSpinner,
     * hideSpinner and dismissSpinner change its visibility.
     */
    public ProgressBar loadingSpinner;
    /**
     * Snack bar from the activity layout. While it is visible, the next key up only hides it (see
     * handleKeyLongPress).
     */
    public TvSnackBar snackBar;
    // Fire TV requires special playback blocking activity flags
    public boolean fireTvSuspended;

    /**
     * Created in onActivityCreated. handleDeeplink reads its router and log tag, so deep links can
     * only be routed after that point.
     */
    public DeeplinkSetup deepLinkHandler = null;
    // Voice command handler
    public VoiceCommandController alexaHandler;

    /**
     * Start-over helper rebuilt on every onStart. onStop cancels its subscription and unregisters
     * its media callback.
     */
    public StartOverController mediaSessionHelper;
    /**
     * Rebuilt on every onStart. resumeLastPlayback and onPause use its subscription, so both
     * assume onStart has already run.
     */
    public MediaResumeHandler mediaResumeHandler;
    /**
     * Sees every key before any other handling in handleKeyEvent.
     */
    public CheatCodeRegistrar cheatCodeRegistrar;

    /**
     * Cancelled and cleared in onStop.
     */
    public Subscription pendingSubscription = null;
    /**
     * One-shot action run by the login status callback built in onStart. It is set back to null
     * after running, so it runs at most once.
     */
    public Action0 pendingAction;

    /**
     * Set in onStart and cancelled in onStop, so in-home status changes only reach the UI while
     * the fragment is started.
     */
    public Subscription inHomeSubscription;

    /**
     * Created once, on the first onStart. Later starts reuse it and only re-register its listener
     * and profile observation.
     */
    public LoginStatusChangeController loginStatusChangeController;

    /**
     * Supplies the quota change events observed in onCreate.
     */
    public RecordingsViewModel viewModel;

    /**
     * Observes this fragment's lifecycle. The login callback built in onStart passes
     * resumeLastPlayback to it through runWhenResumed.
     */
    public ActivityLifeCycleActionHandler lifecycleActionHandler;

    // Listener called when the playback state changed
    public PlaybackSession.PlaybackCallback playbackListener = new PlaybackSession.PlaybackCallback() {

        // Added to the current playback session's callbacks in onStart and removed in onStop.
        // Every method except onChannelPlayback forwards its event to SessionNotifier, with this
        // callback object as the source.
        @Override
        public void onChannelPlayback(ChannelItem channelItem, MediaSessionType sessionType,
                                      boolean playing) {
            Context context = TvControllerFragment.this.getContext();
            // Only reacts when playback starts; a channel that stops playing does nothing here.
            if (playing) {
                UiFragmentInterface uiPresenter = TvControllerFragment.this.presenter;
                // A playback info overlay left on top is dismissed as soon as channel playback
                // starts.
                if (((UiFlowNavigator) uiPresenter).uiFragment instanceof PlaybackInfoOverlayFragment) {
                    ((UiFlowNavigator) uiPresenter).removeCurrentFragment(true);
                }
                // Only the MAIN session shows the toast, and only when a context exists. The
                // context is captured now and used later by the toast.
                if (sessionType == MediaSessionType.MAIN && context != null) {
                    // Poll until the quick channel change info has been shown, then show the toast
                    Observable.interval(0L, 500L, TimeUnit.MILLISECONDS)
                            .takeWhile(tick -> {
                                // Read on each 500 ms tick. takeWhile passes ticks while the flag
                                // is not true, and last() emits the final passing tick once the
                                // flag turns true. The toast, posted on the main thread, therefore
                                // appears only after something such as onVisible has set the flag.
                                Object shown = SessionManager.getInstance().attributes
                                        .get("quickChannelChangeInfoShown");
                                // A missing attribute counts as not shown, so polling continues
                                // until something stores true.
                                return !(shown != null && (Boolean) shown);
                            })
                            .last()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(tick -> ToastHelper.showShort(context,
                                    Dictionary.getInstance().getFormattedString(
                                            R.string.partial_blackout_media_control, Long.valueOf(7L))));
                }
            }
        }

        @Override
        public void onPlayerEvent(MediaStats2 playerEvent) {
            // Player events are passed through unchanged, with the anonymous callback as the
            // source.
            SessionNotifier.notifyPlaybackChanged(this, playerEvent);
        }

        @Override
        public void onError2(app.media.stats2.MediaStats2 e, MediaStats2 playerEvent) {
            SessionNotifier.notifyError(this, e, playerEvent);
        }

        @Override
        public void onTrackList(List<AudioTrackKey> mediaTracks, AudioTrackKey currentAudioTrack) {
            SessionNotifier.notifyPlaylist(this, mediaTracks, currentAudioTrack);
        }

        @Override
        public void onDataReceived(byte[] bytes) {
            SessionNotifier.notifyArtwork(this, bytes);
        }

        @Override
        public void onPrepared() {
            SessionNotifier.notifyReady(this);
        }

        @Override
        public void onBuffering() {
            SessionNotifier.notifyBuffering(this);
        }

        @Override
        public void onPlaybackComplete() {
            SessionNotifier.notifyCompleted(this);
        }

        @Override
        public void onResumed() {
            SessionNotifier.notifyPlaying(this);
        }

        @Override
        public void onPlaybackPositionUpdate(long position) {
            SessionNotifier.notifySeek(this, position);
        }

        @Override
        public void onStopped() {
            SessionNotifier.notifyStopped(this);
        }

        @Override
        public void onPaused() {
            SessionNotifier.notifyPaused(this);
        }
    };

    /**
     * Shared login controller from the app component. It is passed to the voice command
     * controller, the deep link setup and the login status controller.
     */
    public final LoginController loginController = ((RestClientComponent) AppManager.component).getLoginController();

    /* ActionBlocking */
    // Mark as blocking playback
    public void beginBlockingPlayback() {
        // On FIRE_TV devices, blocking is only a flag that the key handlers check to swallow every
        // key; on other devices the window is made not focusable. Either way the spinner is shown.
        // hideSpinner undoes both the blocking and the spinner; endBlockingPlayback undoes only
        // the blocking.
        if (AppManager.getDeviceType() == DeviceType.FIRE_TV) {
            fireTvSuspended = true;
        } else {
            // The window exists only while the fragment is attached, so the flag is skipped when
            // the fragment is not added.
            if (isAdded()) {
                getActivity().getWindow()
                        .setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
        showSpinner();
    }

    /**
     * When onResumeFragments is called that allows fragment transaction perform.
     * Any pending transactions should perform here before resume.
     */
    @Override
    public void onSetup() {
        // canTransact is cleared in onPause. Setting it here lets the navigator transact again
        // before the queued transactions are flushed.
        UiFlowNavigator navigator = (UiFlowNavigator) presenter;
        navigator.canTransact = true;
        if (StringUtils.isNotEmpty(navigator.pendingTransactions)) {
            RemoteLogHub.getInstance().log("p0", EventConstants.LogLevel.DEBUG,
                    "onResumeFragments: queued Fragment Transactions : {}",
                    navigator.pendingTransactions.size());
            // The queued transactions are committed in queue order with commitAllowingStateLoss.
            // The list is then cleared, so none of them runs twice.
            for (FragmentTransaction transaction : navigator.pendingTransactions) {
                RemoteLogHub.getInstance().log("p0", EventConstants.LogLevel.DEBUG,
                        "onResumeFragments: commit the queued FragmentTransaction : {}", transaction);
                transaction.commitAllowingStateLoss();
            }
            navigator.pendingTransactions.clear();
        }
        // Runs after the queue is flushed and transactions are allowed again. handleDeeplink
        // clears the intent, so the same link is not handled on the next setup.
        handleIntentDeeplink();
    }

    @Override
    public boolean isHandlingBack() {
        // Returns false in every case, whatever fragment is on top, which leaves back handling to
        // the key methods.
        app.tv.mainmenu.BaseFragment presentedFragment = ((UiFlowNavigator) presenter).uiFragment;
        if (presentedFragment != null) {
            // The presented fragment does not take over the back handling here
        }
        return false;
    }

    // Dismisses the quick channel change helper overlay if it is shown
    @Override
    public void onVisible() {
        // Removing the helper overlay sets quickChannelChangeInfoShown to true. That ends the
        // polling in onChannelPlayback and lets its toast appear.
        FragmentManager fm = getChildFragmentManager();
        if (HelperOverlayUtils.isHelperOverlayAdded(fm)) {
            SessionManager.getInstance().attributes.put("quickChannelChangeInfoShown", true);
            HelperOverlayUtils.removeHelperOverlay(fm);
        }
    }

    @Override
    public void onHidden() {
        // Stops playback through the shared media controller and marks the background fragment as
        // no longer visible behind.
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "onVisibleBehindCanceled called.");
        MediaSessionManager.getInstance().mediaController.getTransportControls().stop();
        this.backgroundPlaybackFragment.visibleBehind = false;
    }

    public boolean isLiveMode() {
        return userExperience.mode == UserExperienceModel.Mode.LIVE_MODE;
    }

    public final boolean isPlayerInactive() {
        // True when no UI fragment is on top, or when the top one has keyHandlingEnabled set.
        // handleKeyEvent and handleKeyLongPress only pass keys to keyEventHandler when this holds.
        app.tv.mainmenu.BaseFragment fragment = ((UiFlowNavigator) presenter).uiFragment;
        return fragment == null || fragment.keyHandlingEnabled;
    }

    // Reports the screen of the fragment at the top
    public void reportCurrentScreen() {
        // Only a visible top fragment is reported. A hidden or missing one reports nothing.
        app.tv.mainmenu.BaseFragment fragment = ((UiFlowNavigator) presenter).uiFragment;
        if (fragment != null && fragment.isVisible()) {
            reportScreenView(fragment.getScreenName());
        }
    }

    // Deeplink check
    // Handles Intent deeplink
    public FlowAction handleIntentDeeplink() {
        // Reads the data URI of the activity intent. Once handleDeeplink has cleared the intent,
        // later calls get a null intent and return null, so a launch link is acted on at most
        // once.
        Activity activity = getActivity();
        if (activity != null && activity.getIntent() != null) {
            Uri intentLink = getActivity().getIntent().getData();
            return handleDeeplink(intentLink);
        }
        return null;
    }

    public final void resumeLastPlayback() {
        // Does nothing unless the fragment is resumed and no PIN enforcement overlay is on top, so
        // playback is not restarted behind a PIN prompt.
        if (isResumed() && !(((UiFlowNavigator) presenter).uiFragment
                instanceof PinEnforcementOverlayFragment)) {
            ContentData contentData = userExperience.contentData;
            // When the user is out of home and the saved content cannot play right now, the saved
            // content is dropped. If no channel at all is playable, the marketing tile is shown
            // and nothing plays. Otherwise, clearing contentData sends the flow to initial
            // playback below.
            if (AppUtils.isUserOutOfHome() && !ReceiverOwner.isPlayableNow(contentData)) {
                if (ChannelPicker.findFirstPlayable() == null) {
                    backgroundPlaybackFragment.showMarketingTile();
                    return;
                }
                userExperience.contentData = null;
            }

            // A deep link in the intent takes priority over resuming. When it routed to a /play
            // action, resuming stops here so the two playbacks do not compete.
            FlowAction flowAction = handleIntentDeeplink();
            if (flowAction != null && "/play".equals(flowAction.path)) {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.INFO, "Playing deep linked content");
                return;
            }
            // A playback request parked in PlaybackFlow takes priority over the saved content. It
            // is resolved, then played with its own autoplay flag.
            if (PlaybackFlow.pendingPlayback != null) {
                UiFragmentInterface uiPresenter = presenter;
                PlaybackTimingState pendingPlayback = PlaybackFlow.pendingPlayback;
                ContentData pendingContent = pendingPlayback.contentData;
                boolean autoplay = pendingPlayback.autoplay;
                PlaybackFlow.resolveContent(pendingContent, uiPresenter, this,
                        resolved -> PlaybackFlow.resolveAndPlay(this, uiPresenter, autoplay, resolved), false);
                // Cleared right after the call, so the request is used only once. The callback
                // uses the captured autoplay and uiPresenter, not the static field.
                PlaybackFlow.pendingPlayback = null;
                // Resetting the flag makes a later onChannelPlayback toast wait again until the
                // helper overlay is dismissed.
                SessionManager.getInstance().attributes.put("quickChannelChangeInfoShown", false);
            } else {
                UserExperienceModel experience = userExperience;
                ContentData lastContent = experience.contentData;
                // With nothing saved, initial playback chooses what to play by itself.
                if (lastContent == null) {
                    new PlaybackHelper(presenter, this).startInitialPlayback(false);
                    SessionManager.getInstance().attributes.put("quickChannelChangeInfoShown", false);
                } else {
                    MediaResumeHandler resumeHandler = this.mediaResumeHandler;
                    if (lastContent == null) {
                        new PlaybackHelper(resumeHandler.navigator, resumeHandler.flowController)
                                .startInitialPlayback(false);
                    } else {
                        // Each saved content type has its own resume path. Programs and recordings
                        // go through the resume handler, channels need the program that was on at
                        // the saved time, and other playable content is restarted.
                        ContentData.Type type = lastContent.dataType;
                        if (type == ContentData.Type.PROGRAM) {
                            resumeHandler.resumeContent(lastContent, experience);
                        } else if (type == ContentData.Type.CHANNEL) {
                            String channelId = lastContent.contentId;
                            long timestamp = experience.startTime;
                            // startTime is -1 when onStop could not work out an absolute position.
                            // The channel then cannot be resumed at a time, so initial playback is
                            // used instead.
                            if (timestamp == -1L) {
                                RemoteLogHub.getInstance().log("y", EventConstants.LogLevel.DEBUG,
                                        "Media resume: could not get last playback position for {} channel id!! Falling back recent or first channel available.",
                                        channelId);
                                new PlaybackHelper(resumeHandler.navigator, resumeHandler.flowController)
                                        .startInitialPlayback(false);
                            } else {
                                ((TvControllerFragment) resumeHandler.flowController).beginBlockingPlayback();
                                // Keys are blocked and the spinner shown before the lookup starts.
                                // When the subscription ends, the doOnUnsubscribe hook calls
                                // finishFlow on the resume handler.
                                EpgManager epgManager = AppManager.services.getPlaybackManager();
                                // startTime is in milliseconds and is divided by 1000 here. For
                                // example, 3,720,000 becomes 3,720 for getProgramAt.
                                Subscription previousSubscription = resumeHandler.subscription;
                                // A lookup still in flight is cancelled first, so only the newest
                                // result reaches resumeChannel. onPause cancels it the same way.
                                if (previousSubscription != null) {
                                    previousSubscription.unsubscribe();
                                    resumeHandler.subscription = null;
                                }
                                // Look up the program that was playing at the saved time (in seconds)
                                resumeHandler.subscription = epgManager.getProgramAt(channelId, timestamp / 1000L)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .doOnUnsubscribe(() -> resumeHandler.finishFlow())
                                        .subscribe(program -> resumeHandler.resumeChannel(experience, (ProgramData) program),
                                                error -> resumeHandler.onProgramDataError(channelId, timestamp, (Throwable) error));
                            }
                        } else if (type == ContentData.Type.INDIVIDUAL_RECORDING) {
                            // The recording is looked up by program id on an IO thread. A null
                            // result is passed on as null content, without conversion, and a
                            // failure goes to onRecordingFetchError.
                            Observable.fromCallable(() -> RecordingManager.instance.getRecordingByProgramId(lastContent.recording.program_id))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(recording -> resumeHandler.resumeRecording(lastContent, recording == null ? null : ContentUtils.recordingToContentData(recording)),
                                            error -> resumeHandler.onRecordingFetchError(lastContent, (Throwable) error));
                        } else if (lastContent.isPlayable()) {
                            // Other playable content restarts without showing controls and without
                            // adding to history.
                            PlaybackTimingState request = new PlaybackTimingState(lastContent);
                            request.showControls = false;
                            request.trackHistory = false;
                            new PlaybackHelper(resumeHandler.navigator, resumeHandler.flowController).startPlayback(request);
                        }
                    }
                }
            }
            return;
        }
    }

    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        // Only the back key is handled here, and only when a top fragment exists and allows back.
        // Every other case returns false.
        app.tv.mainmenu.BaseFragment fragmentAtTop = ((UiFlowNavigator) presenter).uiFragment;
        if (fragmentAtTop != null && KeyEvent.KEYCODE_BACK == keyCode &&
                fragmentAtTop.isBackEnabled()) {
            // On a visible main menu, FIRE_TV hides the UI and moves the task to the background.
            // Other devices, and any other top fragment, just reset the UI.
            if (fragmentAtTop instanceof MainMenuFragment && fragmentAtTop.isVisible()) {
                if (AppManager.getDeviceType() == DeviceType.FIRE_TV) {
                    ((UiFlowNavigator) presenter).hideUI();
                    if (isAdded()) {
                        getActivity().moveTaskToBack(true);
                    }
                } else {
                    ((UiFlowNavigator) presenter).resetUI();
                }
            } else {
                ((UiFlowNavigator) presenter).resetUI();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean handleKeyLongPress(int keyCode, KeyEvent event) {
        // While FIRE_TV blocking is on, every key up is consumed before anything else, including
        // the standby timer reset.
        if (fireTvSuspended) {
            return true;
        }
        // Any other key up counts as activity and restarts the standby timer.
        backgroundPlaybackFragment.resetStandbyTimer();
        app.tv.mainmenu.BaseFragment f = ((UiFlowNavigator) presenter).uiFragment;
        // A back key whose long press was cancelled is consumed without reaching the fragment.
        if (KeyEvent.KEYCODE_BACK == keyCode && (event.getFlags() & KeyEvent.FLAG_CANCELED_LONG_PRESS) != 0) {
            return true;
        }
        // A visible snack bar absorbs the key. It is hidden and the fragment still gets the key
        // up, but the fragment's result is ignored and the key counts as handled.
        if (snackBar.getVisibility() == View.VISIBLE) {
            snackBar.setVisibility(View.GONE);
            if (f != null) {
                f.onKeyUp(event);
            }
            return true;
        } else if (f != null && f.onKeyUp(event)) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            // Remaining keys go to keyEventHandler only when isPlayerInactive holds; otherwise the
            // method returns false.
            return isPlayerInactive() && keyEventHandler.dispatchKeyEvent(keyCode, event);

        }
    }

    // Report current screen view by manually setting the screen view ID
    public void reportScreenView(String screenName) {
        // A screen name with text is sent both to the screen tracker and as a ViewedScreenEvent. A
        // name without text only logs that the fragment gave none.
        if (StringUtils.hasText(screenName)) {
            // Tracking
            ScreenTracker.trackScreen(screenName);
            // Remote Logging
            RemoteLogHub.getInstance().events.screenViews.onNext(new ViewedScreenEvent(screenName));
        } else {
            // Otherwise check implementation
            RemoteLogHub.getInstance().logMessage(TAG, "getScreenName() was not implemented for class");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup rest of UI/Flow/Navigation and other accessibility variables after activity is ready
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "TV Controller Fragment - onActivityCreated()");
        final FragmentActivity activity = getActivity(); //Get the managing activity
        // Runs the replace transactions scheduled in onCreateView now, so findFragmentById below
        // finds the background playback fragment.
        getChildFragmentManager().executePendingTransactions(); // adds the fragments onCreateView placed
        // The navigator must exist before the background fragment, deep link setup, key handler
        // and PIN authorizer are wired, since each of them receives it.
        presenter = new UiFlowNavigator(activity, getChildFragmentManager(), this);
        backgroundPlaybackFragment =
                (BackgroundPlaybackFragment) getChildFragmentManager()
                        .findFragmentById(R.id.background_playback_fragment);
        // The background fragment gets the navigator and this fragment as its action handler.
        // onNetworkConnected later builds playback helpers from these two fields.
        backgroundPlaybackFragment.presenter = presenter;
        backgroundPlaybackFragment.actionHandler = this;
        loadingSpinner = getActivity().findViewById(R.id.loading_spinner);
        snackBar = getActivity().findViewById(R.id.tv_snack_bar);
        // The FPS monitor overlay is shown only when the logging override is exactly TRUE; a null
        // override counts as off.
        if (Boolean.TRUE.equals(AppConfigOverrides.LoggingOverrides.getTinyDancer())) {
            FrameLayout tinyDancer = getActivity().findViewById(R.id.tiny_dancer_container);
            tinyDancer.setVisibility(View.VISIBLE);
            FpsMonitor fpsMonitor = new FpsMonitor();
            FpsMonitor.config.viewContainer = tinyDancer;
            fpsMonitor.start(getContext());
        }
        ViewGroup container = getActivity().findViewById(R.id.empty_container);
        Context containerContext = container.getContext();
        // The ReleaseOverlay is created with the container's context, stored in its static
        // instance field, and added at full width and wrapped height.
        container.addView(ReleaseOverlay.instance = new ReleaseOverlay(containerContext),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        // When the layout has a ui_frame, the navigator is popped to its first fragment and the
        // main menu becomes the UI fragment. Without a ui_frame this step is skipped.
        if (getActivity().findViewById(R.id.ui_frame) != null) {
            ((UiFlowNavigator) presenter).popToFirstFragment(true);
            ((UiFlowNavigator) presenter).replaceUIFragment(new MainMenuFragment());
        }

        // The voice command controller is created only when the feature flag or its preference
        // override is on. onStart and onStop check it for null.
        if (FeatureFlags.getEnableAlexa()
                || AppConfigOverrides.getBooleanOverride(app.core.R.string.pref_enable_alexa_feature) == Boolean.TRUE) {
            alexaHandler = new VoiceCommandController(getContext(), loginController);
        }

        ((UiFlowNavigator) presenter).hideLoadingFragment();

        deepLinkHandler = new DeeplinkSetup(getActivity(), presenter, this, loginController,
                ((RestClientComponent) AppManager.component).getClientConfig());
        mediaControllerHolder = new CallbackHolder();
        // Unhandled keys go to a RemoteNavigationHandler built on the navigator and this fragment.
        keyEventHandler.setActionHandler(new RemoteNavigationHandler(presenter, this));
        // Consent prompt used by the playback checks
        PlaybackChecker.consentPrompt = new PinAuthorizer(presenter);
        // Cheat code registry
        cheatCodeRegistrar = new CheatCodeRegistrar(getActivity());
        // Registered as an observer of this fragment's lifecycle. The login callback built in
        // onStart hands it resumeLastPlayback through runWhenResumed.
        lifecycleActionHandler = new ActivityLifeCycleActionHandler(getLifecycle());
        getLifecycle().addObserver(lifecycleActionHandler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProviders scopes the model to this fragment, so the same instance is returned
        // across configuration changes.
        viewModel = ViewModelProviders.of(this).get(RecordingsViewModel.class);
        viewModel.getRecordings().observe(this, quotaChange -> {
            QuotaType newQuotaType = quotaChange.getNewQuotaType();
            QuotaChangeType quotaChangeType = quotaChange.getQuotaChangeType();
            // Captured when the change arrives, so the dismiss listener pops the UI based on the
            // page that was open then, not the one open at dismissal.
            boolean pageWasActive =
                    ((UiFlowNavigator) presenter).uiFragment instanceof ManageRecordingsFragment;
            // An alert appears only for a downgrade flagged by getSelectedIndex, and only if the
            // recordings page is open or the new quota is ZERO. For example, a downgrade to a
            // non-zero quota while another page is open shows nothing, while the same downgrade on
            // the recordings page shows the alert and pops that page on dismiss.
            if (quotaChange.getSelectedIndex() && quotaChangeType == QuotaChangeType.DOWNGRADE
                    && (pageWasActive || newQuotaType == QuotaType.ZERO)) {
                // ZERO picks the no-subscription message; any other quota picks the
                // new-subscription message.
                int messageId = newQuotaType == QuotaType.ZERO ?
                        R.string.no_ndvr_subscription_downgrade_detected :
                        R.string.new_ndvr_subscription_downgrade_detected;
                AlertBuilder alertBuilder = new SimpleAlertBuilder();
                alertBuilder.message = clientDictionary
                        .getString(messageId);
                alertBuilder.cancelable = true;
                alertBuilder.dismissListener = (dialog) -> {
                    if (pageWasActive) {
                        ((UiFlowNavigator) presenter).popUI();
                    }
                };
                alertBuilder.showWithoutActivity();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Create TV Controller Fragment view");
        // The layout is inflated without being attached. The two child fragments are only
        // scheduled here, and onActivityCreated forces them in with executePendingTransactions.
        View tvMainView = inflater.inflate(R.layout.tv_main, container, false);
        replaceFragment(R.id.background_playback_fragment, new BackgroundPlaybackFragment());
        replaceFragment(R.id.loading_fragment, new LoadingFragment());
        return tvMainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static consent prompt set in onActivityCreated, so it no longer holds a
        // PinAuthorizer built on this fragment's navigator.
        PlaybackChecker.consentPrompt = null;
    }

    /*
     ***********************Network Connectivity**********************
     */
    @Override
    public void onNetworkConnected(NetworkUtil.NetworkState networkState) {
        BackgroundPlaybackFragment playbackFragment = this.backgroundPlaybackFragment;
        // Overlay controls are shown on restart only when the main menu is not on top.
        boolean showOverlay = !(((UiFlowNavigator) presenter).uiFragment instanceof MainMenuFragment);
        RemoteLogHub.getInstance().log("BackgroundPlaybackFragment", EventConstants.LogLevel.DEBUG, "Network connected");
        playbackFragment.hideNetworkError();
        MediaControllerCompat mediaController = playbackFragment.mediaController;
        // Playback is restarted only when a controller exists and its state is not already
        // playing, and only if there is current content to play.
        if (mediaController != null
                && mediaController.getPlaybackState().getState() != PlaybackStateCompat.STATE_PLAYING) {
            RemoteLogHub.getInstance().log("BackgroundPlaybackFragment", EventConstants.LogLevel.DEBUG, "Starting playback");
            PlaybackSessionModel currentMedia = playbackFragment.getCurrentContent();
            if (currentMedia != null) {
                PlaybackHelper playbackHelper = new PlaybackHelper(playbackFragment.presenter,
                        playbackFragment.actionHandler);
                PlaybackTimingState request = new PlaybackTimingState(currentMedia.getCurrentContent());
                request.showControls = showOverlay;
                // lastPosition is divided by 1000 with integer division. For example, 45,500
                // becomes a start offset of 45, and the fraction is dropped.
                request.startOffset = playbackFragment.lastPosition / 1000L;
                playbackHelper.startPlayback(request);
            }
        }
    }

    @Override
    public void onNetworkDisconnected() {
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Network has been disconnected.");
        BackgroundPlaybackFragment playbackFragment = this.backgroundPlaybackFragment;
        RemoteLogHub.getInstance().log("BackgroundPlaybackFragment", EventConstants.LogLevel.DEBUG, "Network disconnected");
        // The background fragment shows the network error; onNetworkConnected hides it again.
        playbackFragment.showNetworkError("Network disconnected", 827);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A channel resume lookup still pending is cancelled, so its result cannot act on a paused
        // fragment.
        MediaResumeHandler resumeHandler = this.mediaResumeHandler;
        Subscription resumeSubscription = resumeHandler.subscription;
        if (resumeSubscription != null) {
            resumeSubscription.unsubscribe();
            resumeHandler.subscription = null;
        }
        ((UiFlowNavigator) presenter).cancelAutoHide();
        // Undone in onResume, so network callbacks only arrive between onResume and onPause.
        NetworkManager.getInstance().networkListeners.remove(this);
        // The playback info overlay is removed while the navigator can still transact. canTransact
        // is cleared right after this and set again in onSetup.
        if (((UiFlowNavigator) presenter).uiFragment instanceof PlaybackInfoOverlayFragment) {
            ((UiFlowNavigator) presenter).removeCurrentFragment(true);
        }
        ((UiFlowNavigator) presenter).canTransact = false;
        // Mirrors onResume: the quick channel callback stays registered only while the fragment is
        // resumed.
        CallbackHolder holder = this.mediaControllerHolder;
        MediaControllerCompat mediaController = holder.controller;
        if (mediaController != null) {
            mediaController.unregisterCallback(holder.callback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        RemoteLogHub.getInstance().logMessage(TAG, "TV Controller Fragment - onResume()");
        // Registered here and removed in onPause.
        NetworkManager.getInstance().networkListeners.add(this);
        CallbackHolder holder = this.mediaControllerHolder;
        Context context = getContext();
        FragmentManager fm = getChildFragmentManager();
        // A new controller is built on the current session's token each time, replacing the one
        // from the previous resume.
        PlaybackSession currentSession = MediaSessionManager.getInstance().currentSession;
        holder.callback = new QuickChannelCallback(holder, currentSession, fm);
            (holder.controller = new MediaControllerCompat(context, currentSession.getSessionToken()))
                    .registerCallback(holder.callback, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A top fragment that asks to be dismissed on start is removed before anything else is set
        // up.
        app.tv.mainmenu.BaseFragment fragmentAtTop = ((UiFlowNavigator) presenter).uiFragment;
        if (fragmentAtTop != null && fragmentAtTop.shouldDismissOnStart()) {
            ((UiFlowNavigator) presenter).removeCurrentFragment(true);
        }
        PlaybackSession currentSession = MediaSessionManager.getInstance().currentSession;
        // Paired with the removal in onStop.
        currentSession.callbacks.add(playbackListener);
        // A new resume handler is created on each start and receives the vending manager from the
        // app component.
        mediaResumeHandler = new MediaResumeHandler(presenter, this,
                ((RestClientComponent) AppManager.component).getVendingManager());
        StartOverController sessionHelper = new StartOverController(getActivity(),
                MediaSessionManager.getInstance().currentSession, snackBar, model -> {
            // A start-over result with exactly one item plays that item directly. If the current
            // session is neither catch-up nor start-over, an error toast is shown instead. Any
            // other result, including null, opens the playback options overlay carrying that
            // result.
            if (model != null && model.getItems().size() == 1) {
                if (!MediaSessionManager.getInstance().getPlaybackSession().isCatchupOrStartOver()) {
                    Context context = getContext();
                    String message = clientDictionary.getString(R.string.asset_not_available);
                    ErrorCodeBuilder errorCode = new ErrorCodeBuilder("MED");
                    errorCode.httpStatus = 31;
                    ToastHelper.showForDuration(context, message, 7L, errorCode);
                    return;
                }
                // The content type sent to remote logging is marked as start-over before playback
                // begins.
                RemoteLogHub.getInstance().contentInfo.ContentType_2 = "startover";
                PlaybackFlow.checkAndPlay(model.getItems().get(0), presenter, this);
            } else {
                PlaybackOptionsOverlayFragment optionsOverlayFragment =
                        new PlaybackOptionsOverlayFragment();
                optionsOverlayFragment.startOverOption = model;
                ((UiFlowNavigator) presenter).pushUIFragment(optionsOverlayFragment, true);
            }
        });
        // The helper's media controller is created from its presenter's session token and its
        // callback is registered; onStop unregisters it.
        mediaSessionHelper = sessionHelper;
            (sessionHelper.mediaController = new MediaControllerCompat(sessionHelper.activity,
                    sessionHelper.presenter.getSessionToken()))
                    .registerCallback(sessionHelper.mediaCallback, null);
        // In-home status changes are delivered on the main thread to whichever UI fragment is on
        // top at that moment, if there is one.
        inHomeSubscription = ((RestClientComponent) AppManager.component).getProfileManager()
                .getInHomeStatusChangedPublisher()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                    app.tv.mainmenu.BaseFragment uiFragment = ((UiFlowNavigator) presenter).uiFragment;
                    if (uiFragment != null) {
                        uiFragment.onInHomeStatusChanged(((Boolean) status).booleanValue());
                    }
                });
        // The voice command controller starts only for a logged-in user.
        if (alexaHandler != null && loginController.getLoginStatus() == LoginStatus.LoggedIn) {
            alexaHandler.start(this);
        }
        // Create login status change controller
        if (loginStatusChangeController == null) {
            loginStatusChangeController =
                    new LoginStatusChangeController(
                            getActivity(),
                            this,
                            presenter,
                            this,
                            backgroundPlaybackFragment,
                            ((RestClientComponent) AppManager.component).getProfileManager(),
                            () -> {
                                // Runs when the login status controller invokes this callback.
                                // First the one-shot pending action runs, then resumeLastPlayback
                                // is deferred until the fragment is resumed.
                                if (pendingAction != null) {
                                    pendingAction.call();
                                    pendingAction = null;
                                }
                                if (lifecycleActionHandler != null) {
                                    lifecycleActionHandler.runWhenResumed(
                                            () -> resumeLastPlayback());
                                }
                            },
                            loginController
                    );
        }
        LoginStatusChangeController statusController = loginStatusChangeController;
        // Registration is redone on every start because onStop unregisters the listener and
        // cancels the profile subscription.
        statusController.loginController.registerListener(statusController.loginListener);
        statusController.observeProfileChanges();
        // The current login status is pushed to the listener at once, so the UI matches it without
        // waiting for the next change.
        if (statusController.loginController.getLoginStatus() == LoginStatus.LoggedIn) {
            statusController.loginListener.onLoggedIn();
        } else {
            statusController.loginListener.onLoggedOut();
        }

        // Runs once per process. The watch-next listeners are added only if this manager has not
        // started and the device can use watch next.
        if (!sWatchNextLoaded) {
            // Initialize the watch next row
            sWatchNextLoaded = true;
            RestClientComponent component = AppManager.component;
            WatchNextManager watchNextManager = new WatchNextManager(getContext(), component);
            LoginController componentLoginController = ((RestClientComponent) component).getLoginController();
            AppLifecycle appLifecycle = AppManager.appLifecycle;
            if (!watchNextManager.started && watchNextManager.canUseWatchNext()) {
                watchNextManager.started = true;
                watchNextManager.loginController = componentLoginController;
                appLifecycle.addListener(watchNextManager.getSyncListener());
                componentLoginController.registerListener(watchNextManager.getLoginListener());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves where playback stopped, so resumeLastPlayback can continue from there.
        PlaybackSession currentSession = MediaSessionManager.getInstance().currentSession;
        if (currentSession != null) {
            UserExperienceModel experience = userExperience;
            PlaybackSessionModel currentMedia = MediaSessionManager.getInstance().getPlaybackSession();
            MediaSessionManager sessionManager = MediaSessionManager.getInstance();
            PlaybackStateCompat playbackState = sessionManager.currentSession != null
                    ? sessionManager.mediaController.getPlaybackState() : null;
            // endTime keeps the raw player position. startTime is reset to -1 and is set again
            // only when a program or recording start time is known.
            long position = experience.endTime = playbackState.getPosition();
            experience.startTime = -1L;
            if (position != -1L && currentMedia != null) {
                // Ordinal 0 is a program, ordinal 2 a recording
                int ordinal = currentMedia.mediaType.ordinal();
                long startTime;
                if (ordinal != 0) {
                    if (ordinal == 2) {
                        startTime = currentMedia.getRecording().recording_start_time;
                    } else {
                        startTime = -1L;
                    }
                } else {
                    ProgramData program = currentMedia.getProgramData();
                    if (program != null) {
                        startTime = program.start_time;
                    } else {
                        startTime = -1L;
                    }
                }
                if (startTime != -1L) {
                    // Start times are multiplied by 1000 to join the millisecond position. A
                    // program starting at 3,600 with a position of 120,000 stores 3,720,000, and
                    // resumeLastPlayback later divides this back to 3,720.
                    experience.startTime = startTime * 1000L + experience.endTime;
                }
            }
            // Paired with the add in onStart.
            currentSession.callbacks.remove(playbackListener);
        }
        LoginStatusChangeController statusController = loginStatusChangeController;
        // The login status controller stops its session and drops its login listener and profile
        // subscription; onStart redoes all of these.
        statusController.stopSession();
        statusController.loginController.unregisterListener(statusController.loginListener);
        Subscription statusSubscription = statusController.profileSubscription;
        if (statusSubscription != null) {
            statusSubscription.unsubscribe();
            statusController.profileSubscription = null;
        }
        // Any start-over lookup in flight is cancelled and the helper's media callback is
        // unregistered, which undoes onStart.
        StartOverController sessionHelper = this.mediaSessionHelper;
        Subscription helperSubscription = sessionHelper.mStartOverSubscription;
        if (helperSubscription != null) {
            helperSubscription.unsubscribe();
            sessionHelper.mStartOverSubscription = null;
        }
        sessionHelper.mediaController.unregisterCallback(sessionHelper.mediaCallback);
        if (inHomeSubscription != null) {
            inHomeSubscription.unsubscribe();
            inHomeSubscription = null;
        }
        if (pendingSubscription != null) {
            pendingSubscription.unsubscribe();
            pendingSubscription = null;
        }
        // The vending manager's pending purchase subscription is cancelled as well.
        VendingManager.getInstance().pendingPurchase.unsubscribe();

        if (alexaHandler != null) {
            alexaHandler.stop();
        }
    }

    /**
     * Ends the blocking begun by beginBlockingPlayback, as hideSpinner does, but leaves the spinner
     * as it is.
     */
    public void endBlockingPlayback() {
        if (AppManager.getDeviceType() == DeviceType.FIRE_TV) {
            fireTvSuspended = false;
        } else if (isAdded()) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public void hideSpinner() {
        // Hides the spinner and ends blocking in one call.
        loadingSpinner.setVisibility(View.INVISIBLE);
        if (AppManager.getDeviceType() == DeviceType.FIRE_TV) {
            fireTvSuspended = false;
        } else if (isAdded()) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public void dismissSpinner() {
        // Leaves fireTvSuspended and the window flags unchanged, so keys stay blocked if blocking
        // was on.
        loadingSpinner.setVisibility(View.INVISIBLE);
    }

    public void handleDeeplinkString(String link) {
        // Parses the string and discards the resulting flow action.
        handleDeeplink(Uri.parse(link));
    }

    @Override
    public void onKeyEvent(KeyEvent event) {
        routeKeyEvent(event);
    }

    public void routeKeyEvent(KeyEvent event) {
        // handleKeyEvent sees every key first. Only keys it leaves unhandled go on: key down to
        // handleKeyCode and key up to handleKeyLongPress. Other actions stop here.
        if (!handleKeyEvent(event)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                handleKeyCode(event.getKeyCode(), event);
            } else if (KeyEvent.ACTION_UP == event.getAction()) {
                handleKeyLongPress(event.getKeyCode(), event);
            }
        }
    }

    /*********************************UI Fragment**********************************
     * UI Flow inside this TvController Fragment
     */
    public final void replaceFragment(int id, Fragment fragment) {
        FragmentManager manager = getChildFragmentManager();
        // Uses commit rather than commitAllowingStateLoss, so it has to run before state is saved;
        // onCreateView calls it.
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(id, fragment);
        ft.commit();
    }

    /*********************************************************************************
     * Key Handling
     */
    @Override
    public boolean handleKeyCode(int keyCode, KeyEvent event) {
        // While FIRE_TV blocking is on, every key down is swallowed.
        if (fireTvSuspended) {
            return true;
        }
        app.tv.mainmenu.BaseFragment f = ((UiFlowNavigator) presenter).uiFragment;
        // The top fragment sees channel change keys first.
        if (f != null && f.onChannelChangeKey(event)) {
            return true;
        }
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            event.startTracking(); //  0_o  This is necessary for onKeyLongPress to work
            return true;
        }
        // A play/pause key down is consumed without any action here; any other key down returns
        // false.
        return KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode;
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // The cheat code registrar only observes; its result does not stop the key.
        if (cheatCodeRegistrar != null) {
            cheatCodeRegistrar.onKeyEvent(event);
        }

        // During an active EAS alert, every key is logged and consumed before any UI fragment sees
        // it.
        if (EasAlertListener.tvEasActive) {
            RemoteLogHub.getInstance().log(
                    "Key",
                    EventConstants.LogLevel.DEBUG,
                    "Key Not Dispatched. Blocked by EAS Alert w/ EANForceTuner: %s",
                    event.toString()
            );
            return true;
        }

        app.tv.mainmenu.BaseFragment f = ((UiFlowNavigator) presenter).uiFragment;

        // Ignore long pressed events that has no associated unpressed event for UI
        // Long pressed keys are just ignored as they are either uninteresting or
        // unsure (like the home key.. user does not expect a long press of home
        // to use the key event of home)
        // UI Fragments may however request for Long pressed key Events
        if (fireTvSuspended || (event.isLongPress() && f != null && !f.isBackEnabled())) {
            return true;
        }

        // Any key down restarts the UI auto-hide timer, whether or not a fragment handles the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            ((UiFlowNavigator) presenter).resetAutoHideTimer();
        }

        // A long press of the center key shows the home menu
        if (KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode() &&
                event.getAction() == KeyEvent.ACTION_DOWN && event.isLongPress() &&
                !AppManager.services.getHomeMenuBlocker().isBlocking()) {
            ((UiFlowNavigator) presenter).showHome((FlowAction) null);
            return true;
        }

        // Only an added, resumed top fragment gets the key. With key handling enabled, its own key
        // navigator's select handling goes first; otherwise, or if that declines, onKeyPressed
        // runs on key down and onKeyUp on key up. Other actions count as unhandled.
        if (f != null && f.isAdded() && f.isResumed()) {
            KeyNavigator fragmentNavigator;
            boolean handled;
            if (f.keyHandlingEnabled && (fragmentNavigator = f.keyEventHandler) != null
                    && fragmentNavigator.handleSelectKey(event)) {
                handled = true;
            } else {
                handled = event.getAction() == KeyEvent.ACTION_DOWN ? f.onKeyPressed(event)
                        : event.getAction() == KeyEvent.ACTION_UP ? f.onKeyUp(event) : false;
            }
            if (handled) {
                return true;
            }
        }

        // Unhandled keys reach this fragment's keyEventHandler only when isPlayerInactive holds.
        // Otherwise false lets routeKeyEvent try handleKeyCode or handleKeyLongPress.
        return (isPlayerInactive() && keyEventHandler.handleSelectKey(event));
    }

    /*********************************************************************************
     * Spinner visibility handling
     */
    // Activate the spinner
    public void showSpinner() {
        // Only shows the spinner; beginBlockingPlayback calls this after blocking keys.
        loadingSpinner.setVisibility(View.VISIBLE);
    }

    /*********************************************************************************
     * Helper methods.
     */
    public FlowAction handleDeeplink(Uri deeplink) {
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Received deeplink: " + deeplink);
        String path = null;
        FlowAction flowAction = null;
        // No link is handled until a profile is selected, unless anonymous mode is allowed. The
        // intent is not cleared in that case, so handleIntentDeeplink can retry it later.
        if (loginStatusChangeController.profileSelectionState
                != LoginStatusChangeController.ProfileSelectionState.userHasSelectedAProfile
                && !FeatureFlags.getAllowAnonymousMode()) {
            return null;
        }
        Activity activity = getActivity();
        if (activity != null) {
            // Cleared before routing, so the same launch link is not handled again by the next
            // onSetup or resumeLastPlayback.
            activity.setIntent(null);
        }
        DeeplinkSetup deeplinkSetup = this.deepLinkHandler;
        Context context = getContext();
        if (deeplink != null) {
            String uriPath = deeplink.getPath();
            // A link counts as an action if its path contains the path_action string. Otherwise
            // only a content URI with host android.media.tv counts. Any other link, or a null one,
            // returns null without routing.
            boolean isActionLink = uriPath != null
                    && uriPath.contains(context.getString(app.core.R.string.path_action));
            if (!isActionLink) {
                // Links from the Android TV content provider are handled as actions too
                isActionLink = "content".equals(deeplink.getScheme())
                        && "android.media.tv".equals(deeplink.getHost());
            }
            if (isActionLink) {
                // While an alert is showing, action links only raise a toast, and null is
                // returned.
                if (AlertState.INSTANCE.getShowing()) {
                    String message = Dictionary.getInstance().getString(app.core.R.string.alexa_dismiss_alert);
                    ToastHelper.showToast(context, message);
                } else {
                    flowAction = new FlowAction(deeplink);
                    DeeplinkRouter router = deeplinkSetup.router;
                    boolean handled = true;
                    // A running scan is cancelled by every action except fastforward and rewind,
                    // which let it continue.
                    if (router.isScanning() && !"fastforward".equals(flowAction.getFirstTarget())
                            && !"rewind".equals(flowAction.getFirstTarget())) {
                        router.actions.cancelScan();
                    }
                    String actionPath = flowAction.action;
                    // The action is lowercased before matching, so /Search and /search both reach
                    // the search case. Targets are lowercased only where the code below does so.
                    if (actionPath != null) {
                        path = actionPath.toLowerCase();
                    }
                    // handled starts as true. A case that routes jumps out with break routing and
                    // keeps its action's result, while a plain break falls to the line after the
                    // switch, which sets handled to false. For example, /navigate with targets
                    // [networks, radio] matches no inner case and ends unhandled.
                    routing:
                    {
                        if (path != null) {
                            switch (path) {
                                case "/search": {
                                    String query = flowAction.getLastTarget();
                                    handled = router.actions.search(query, flowAction);
                                    break routing;
                                }
                                case "/navigate": {
                                    // secondTarget is the empty string when there is only one
                                    // target, so the "all" checks fail. For example, [movies]
                                    // calls showMovies, while [movies, all] calls showAllMovies.
                                    if (StringUtils.hasItems(flowAction.targets)) {
                                        String firstTarget = flowAction.getFirstTarget();
                                        int size = flowAction.targets.size();
                                        String secondTarget;
                                        if (size > 1) {
                                            secondTarget = flowAction.targets.get(1);
                                        } else {
                                            secondTarget = "";
                                        }
                                        switch (firstTarget.toLowerCase()) {
                                            case "scheduled_movies":
                                                handled = router.actions.showScheduledMovies();
                                                break routing;
                                            case "profile_recommendations":
                                                handled = router.actions.showProfileRecommendations(flowAction);
                                                break routing;
                                            case "recommendations":
                                                handled = router.actions.showRecommendations(flowAction);
                                                break routing;
                                            case "movies":
                                                handled = "all".equalsIgnoreCase(secondTarget)
                                                        ? router.actions.showAllMovies(flowAction)
                                                        : router.actions.showMovies();
                                                break routing;
                                            case "managerecording":
                                                handled = router.actions.showManageRecordings(flowAction);
                                                break routing;
                                            case "search":
                                                handled = router.actions.showSearch(flowAction);
                                                break routing;
                                            case "recorded_movies":
                                                handled = router.actions.showRecordedMovies();
                                                break routing;
                                            case "popular":
                                                handled = router.actions.showPopular(flowAction);
                                                break routing;
                                            case "tv":
                                                handled = "all".equalsIgnoreCase(secondTarget)
                                                        ? router.actions.showAllTv(flowAction)
                                                        : router.actions.showTv();
                                                break routing;
                                            case "home":
                                                handled = router.actions.showHome(flowAction);
                                                break routing;
                                            case "menu":
                                                handled = router.actions.showMenu(flowAction);
                                                break routing;
                                            case "category":
                                                handled = router.actions.showCategory(flowAction);
                                                break routing;
                                            case "guide":
                                                handled = router.actions.showGuide(flowAction);
                                                break routing;
                                            case "parentalcontrol":
                                                handled = router.actions.showParentalControl(flowAction);
                                                break routing;
                                            case "scheduled_episodes":
                                                handled = router.actions.showScheduledEpisodes();
                                                break routing;
                                            case "catchup":
                                                handled = router.actions.showCatchup(flowAction);
                                                break routing;
                                            case "recorded_shows":
                                                handled = router.actions.showRecordedShows();
                                                break routing;
                                            case "recording": {
                                                // With at least three targets, the second target
                                                // chooses series or schedule recordings for the id
                                                // in the third. Anything else, or fewer targets,
                                                // shows the manage recordings screen.
                                                if (flowAction.targets.size() >= 3) {
                                                    String seriesId = flowAction.targets.get(2);
                                                    if ("episoderecording".equalsIgnoreCase(secondTarget)) {
                                                        handled = router.actions.showSeriesRecordings(seriesId, flowAction);
                                                        break routing;
                                                    }
                                                    if ("schedulerecording".equalsIgnoreCase(secondTarget)) {
                                                        handled = router.actions.showScheduleRecording(seriesId, flowAction);
                                                        break routing;
                                                    }
                                                }
                                                handled = router.actions.showManageRecordings(flowAction);
                                                break routing;
                                            }
                                            case "recents":
                                                handled = router.actions.showRecents(flowAction);
                                                break routing;
                                            case "networks": {
                                                // Only a last target of exactly tv or movies routes;
                                                // any other value breaks out unhandled.
                                                String lastTarget = flowAction.getLastTarget();
                                                switch (lastTarget) {
                                                    case "tv":
                                                        handled = router.actions.showTvNetworks();
                                                        break routing;
                                                    case "movies":
                                                        handled = router.actions.showMovieNetworks();
                                                        break routing;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            }
                                            case "scheduled_shows":
                                                handled = router.actions.showScheduledShows();
                                                break routing;
                                            case "profile_selector":
                                                handled = router.actions.showProfileSelector();
                                                break routing;
                                            case "settings":
                                                handled = router.actions.showSettings(flowAction);
                                                break routing;
                                            case "network": {
                                                // With more than two targets, the second-to-last and
                                                // last targets both go to showNetworkSection; for
                                                // example, [network, x, y] passes x and y. Otherwise
                                                // only the last target goes to showNetwork.
                                                if (flowAction.targets.size() > 2) {
                                                    String secondLastTarget = "";
                                                    if (StringUtils.hasItems(flowAction.targets)) {
                                                        List<String> targets = flowAction.targets;
                                                        secondLastTarget = targets.get(targets.size() - 2);
                                                    }
                                                    String lastTarget = flowAction.getLastTarget();
                                                    handled = router.actions.showNetworkSection(secondLastTarget,
                                                            flowAction, lastTarget);
                                                    break routing;
                                                }
                                                String lastTarget = flowAction.getLastTarget();
                                                handled = router.actions.showNetwork(lastTarget, flowAction);
                                                break routing;
                                            }
                                            default:
                                                break;
                                        }
                                    }
                                    break;
                                }
                                case "/play": {
                                    // play with first target live plays live. Otherwise, at least
                                    // two targets give the first as content type and the last as
                                    // content id; for example, [movie, abc] calls playContent with
                                    // movie and abc. An empty type or id leaves the link
                                    // unhandled.
                                    if ("live".equals(flowAction.getFirstTarget())) {
                                        handled = router.actions.playLive();
                                        break routing;
                                    }
                                    if (StringUtils.isNotEmpty(flowAction.targets) && flowAction.targets.size() >= 2) {
                                        String contentType = flowAction.getFirstTarget();
                                        String contentId = flowAction.getLastTarget();
                                        if (StringUtils.hasText(contentType) && StringUtils.hasText(contentId)) {
                                            handled = router.actions.playContent(contentType, contentId);
                                            break routing;
                                        }
                                    }
                                    break;
                                }
                                case "/show": {
                                    String firstTarget = flowAction.getFirstTarget();
                                    // Recording links are matched case-sensitively on the first
                                    // target, and read the type from the second target and the id
                                    // from the third.
                                    if ("recording".equals(firstTarget)) {
                                        if (!FeatureFlags.getEnableRecordings() && flowAction.targets.size() >= 3) {
                                            break;
                                        }
                                        String recordingType = flowAction.targets.get(1);
                                        String refId = flowAction.targets.get(2);
                                        // An empty id or a missing type leaves the link unhandled.
                                        if (StringUtils.isEmpty(refId) || recordingType == null) {
                                            break;
                                        }
                                        switch (recordingType) {
                                            case "movie":
                                                handled = router.actions.showMovieRecording(refId, flowAction);
                                                break routing;
                                            case "series":
                                                handled = router.actions.showSeriesRecordings(refId, flowAction);
                                                break routing;
                                            case "episode":
                                                handled = router.actions.showEpisodeRecording(refId, flowAction);
                                                break routing;
                                            default:
                                                break;
                                        }
                                        break;
                                    }
                                    // Other first targets are lowercased here. A series needs two
                                    // targets and uses the last as its id; movie and episode need
                                    // three, with the second as the reference type, where shared
                                    // becomes shared_ref.
                                    switch (firstTarget.toLowerCase()) {
                                        case "series":
                                            if (flowAction.targets.size() >= 2) {
                                                String seriesId = flowAction.getLastTarget();
                                                handled = router.actions.showSeries(seriesId);
                                                break routing;
                                            }
                                            break;
                                        case "movie":
                                        case "episode":
                                            if (flowAction.targets.size() >= 3) {
                                                String contentId = flowAction.getLastTarget();
                                                String refType = flowAction.targets.get(1);
                                                if ("shared".equals(refType)) {
                                                    refType = "shared_ref";
                                                }
                                                if ("movie".equals(firstTarget)) {
                                                    handled = router.actions.showMovie(refType, contentId);
                                                    break routing;
                                                }
                                                if ("episode".equals(firstTarget)) {
                                                    handled = router.actions.showEpisode(refType, contentId);
                                                    break routing;
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                case "/control": {
                                    // Control commands are matched exactly as given. Arguments
                                    // reach only rewind and fastforward.
                                    String command = flowAction.getFirstTarget();
                                    Bundle arguments = flowAction.getArguments();
                                    switch (command) {
                                        case "scan_stop":
                                            handled = router.actions.stopScan();
                                            break routing;
                                        case "start_over":
                                            handled = router.actions.startOver();
                                            break routing;
                                        case "previous":
                                            handled = router.actions.previous();
                                            break routing;
                                        case "record":
                                            handled = router.actions.record();
                                            break routing;
                                        case "resume":
                                            handled = router.actions.resume();
                                            break routing;
                                        case "rewind":
                                            handled = router.actions.rewind(arguments);
                                            break routing;
                                        case "skipad":
                                            handled = router.actions.skipAd();
                                            break routing;
                                        case "unmute":
                                            handled = router.actions.unmute();
                                            break routing;
                                        case "scan_start":
                                            handled = router.actions.startScan();
                                            break routing;
                                        case "mute":
                                            handled = router.actions.mute();
                                            break routing;
                                        case "next":
                                            handled = router.actions.next();
                                            break routing;
                                        case "play":
                                            handled = router.actions.play();
                                            break routing;
                                        case "go_live":
                                            handled = router.actions.goLive();
                                            break routing;
                                        case "turn_on_cc":
                                            handled = router.actions.turnOnCaptions();
                                            break routing;
                                        case "turn_off_cc":
                                            handled = router.actions.turnOffCaptions();
                                            break routing;
                                        case "fastforward":
                                            handled = router.actions.fastForward(arguments);
                                            break routing;
                                        case "stop":
                                        case "pause":
                                            // While scanning, stop and pause are treated as handled
                                            if (router.isScanning()) {
                                                break routing;
                                            }
                                            handled = router.actions.pause();
                                            break routing;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                // /watch hands the whole flow action to the router.
                                case "/watch":
                                    handled = router.actions.watch(flowAction);
                                    break routing;
                                default:
                                    break;
                            }
                        }
                        handled = false;
                    }
                    // The router records the action whether or not it was handled.
                    router.setLastAction(flowAction);
                    // Unhandled links are logged under the deep link setup's tag and return null,
                    // so callers such as resumeLastPlayback treat them as not routed.
                    if (!handled) {
                        RemoteLogHub.getInstance().log(deeplinkSetup.tag, EventConstants.LogLevel.ERROR,
                                "Deep-link Uri: " + deeplink + " was not handled");
                        flowAction = null;
                    }
                }
            }
        }
        return flowAction;
    }

    @Override
    public boolean handleAlert(BaseAlert alert) {
        // Makes sure the alert queue exists before the alert is shown
        AlertQueue.getInstance();
        Activity activity = getActivity();
        // Shown with the current activity; the method reports the alert as handled in every case.
        alert.show(activity);
        return true;
    }

    @Override
    public void handleIntent(Intent intent) {
    }

}
