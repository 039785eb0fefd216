/*
 * Base class for the TV screen fragments. It routes remote-control keys to channel changes,
 * playback controls and back navigation, and offers helpers that open other screens or record the
 * current content. Key-down goes through onKeyPressed, which tries channel keys, then seek keys,
 * then the subclass hook. Key-up goes through onKeyUp, which first offers the event to
 * keyEventHandler. A channel key-down starts a next-channel search and sets channelChangePending,
 * and the matching key-up tunes to the channel found. The host (uiFragmentInterface, cast to
 * UiFlowNavigator) and controller (cast to TvControllerFragment) are expected before onStart; each
 * start builds channelChangeHelper from them and registers the login listener, which onStop
 * removes.
 */
package app.tv.mainmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.flow.FlowAction;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginListener;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.tv.playback.SearchForNextChannelAction;
import com.symerex.client.connect.tv.playback.TuneToCurrentChannelAction;
import com.symerex.client.connect.tv.settings.parental.TVParentalControlOverlay;
import com.symerex.client.rest.data.Profile;

import app.track.model.StringUtils;
import app.aggregator.TileSummary;
import app.recordings.manage.BoolIntListener;
import app.di.AppComponent;
import d.a.a.a.b.epg.ChannelItem;
import app.error.ErrorAlert;
import app.analytics.RemoteLogHub;
import app.captions.ClosedCaptionManager;
import app.captions.MediaSessionManager;
import app.playback.session.PlaybackSessionModel;
import app.media.session.CustomActions;
import app.content.AppUtils;
import app.content.dictionary.Dictionary;
import app.animation.ContentSource;
import app.animation.StringIds;
import app.animation.TvControllerFragment;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.epg.loader.LiveGuideFragment;
import d.a.a.a.a.home.HomeFragment;
import app.input.keys.KeyNavigator;
import app.movies.MoviesBrowseFragment;
import app.network.NetworkBrowseAllFragment;
import app.browse.paging.PageCallbacks;
import app.channel.switching.ChannelChangeHelper;
import app.channel.switching.PlaybackInfoOverlayFragment;
import app.channel.switching.SearchNextChannelAction;
import app.channel.switching.TuneToCurrentChannelSubscriber;
import d.a.a.a.a.tvhome.playback.PlaybackFlow;
import app.services.page.ServiceFragment;
import app.tv.settings.SettingsFragment;
import app.recording.ManageRecordingsFragment;
import app.recording.RecordingPresenterAdapter;
import app.shows.browse.BrowseShowsFragment;
import rx.Observable;

/**
 * Base fragment for the TV UI screens, with the shared key handling, playback control and
 * navigation behaviour.
 */
public abstract class BaseFragment extends Fragment
        implements ScreenNamed, PageCallbacks
{
    /**
     * Tag used for this class's remote log entries.
     */
    public static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * Category keys that createFragmentForCategory maps to the show and movie browse screens.
     */
    public static final String TV_ALL = "tv_all";
    public static final String MOVIES_ALL = "movies_all";

    /**
     * onStart reports the current screen through the controller only while this is false.
     */
    public boolean isInitialized = false;
    /**
     * Defaults to "empty", the same tag createFragmentForCategory writes into arguments for
     * categories with no tag of their own.
     */
    public String uiTag = "empty";

    public ContentData contentData;

    /**
     * Resolved when the fragment is constructed, so AppManager.component must already be set up
     * and be a RestClientComponent by then.
     */
    public final LoginController loginController =
            ((AppComponent.RestClientComponent) AppManager.component).getLoginController();

    public UiFragmentInterface uiFragmentInterface;
    public ContentSource controller;
    public View spinnerLayout;
    public int timeoutSeconds = 5;

    /**
     * Created on the first playContent call, reused afterwards, and disposed in onDestroy.
     */
    public RecordingPresenterAdapter detailsHelper;

    // Gets the key events first while key handling is enabled.
    public KeyNavigator keyEventHandler = null;
    /**
     * Only onKeyUp checks this flag; onKeyPressed never consults keyEventHandler.
     */
    public boolean keyHandlingEnabled = true;

    // Recordings listener
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRecordingDeleted();
        }
    };

    // Main handler
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Written by setFlowAction, setTargetFlowAction and handleFlowAction; all three only store the
     * action.
     */
    public FlowAction flowAction = null;

    public ChannelChangeHelper channelChangeHelper = null;
    /**
     * Set by a channel key-down that reached the helper, and cleared by the matching key-up before
     * it tunes, so key-ups with no started change are only consumed.
     */
    public boolean channelChangePending = false;

    /**
     * Reads the shared media session's state and falls back to STATE_NONE when there is no
     * controller or no state yet, so the isPlaying-style checks are all false when nothing is
     * loaded.
     */
    public final int getPlaybackState() {
        MediaControllerCompat mediaController = MediaSessionManager.getInstance().mediaController;
        if (mediaController != null) {
            PlaybackStateCompat playbackState = mediaController.getPlaybackState();
            if (playbackState != null) {
                return playbackState.getState();
            }
        }
        return PlaybackStateCompat.STATE_NONE;
    }

    public boolean isPlaybackOnly() {
        return false;
    }

    public void setFlowAction(FlowAction action) {
        flowAction = action;
    }

    /**
     * The deep-link action the screen opens with; the same value as flowAction.
     */
    public FlowAction getTargetFlowAction() {
        return flowAction;
    }

    public void setTargetFlowAction(FlowAction action) {
        setFlowAction(action);
    }

    /**
     * Base behaviour only stores the action; subclasses can override this to act on it.
     */
    public void handleFlowAction(FlowAction action) {
        setFlowAction(action);
    }

    public boolean isPaused() {
        return getPlaybackState() == PlaybackStateCompat.STATE_PAUSED;
    }

    public final boolean isPlaying() {
        return getPlaybackState() == PlaybackStateCompat.STATE_PLAYING;
    }

    public final boolean isPlayingOrPaused() {
        // Reads the state once, so both comparisons see the same value.
        int state = getPlaybackState();
        return (state == PlaybackStateCompat.STATE_PLAYING) ||
                (state == PlaybackStateCompat.STATE_PAUSED);
    }

    /**
     * True shows the controller's spinner and false hides it; nothing happens without a
     * controller.
     */
    public void setPlaying(boolean isPlaying) {
        if (controller != null) {
            if (isPlaying) {
                ((TvControllerFragment) controller).showSpinner();
            } else {
                ((TvControllerFragment) controller).hideSpinner();
            }
        }
    }

    public boolean isBackEnabled() {
        return true;
    }

    /**
     * Whether the fragment is removed when the controller starts again.
     */
    public boolean shouldDismissOnStart() {
        return false;
    }

    public void onInHomeStatusChanged(boolean inHome) {
    }

    public void onControlsVisibilityChanged(boolean visible) {
    }

    /**
     * Check if this fragment is in background.
     * @return true if this fragment is in background.
     */
    final public boolean isInBackground() {
        // True when the fragment is hidden or its user-visible hint is false; for example, a
        // hidden fragment counts as background whatever its hint is, and only a shown fragment
        // with the hint set counts as foreground.
        return (!isHidden()  && getUserVisibleHint()) ? false : true;
    }

    /**
     * Check if the key corresponds to the channel change.
     * If so, start the channel change and return true, otherwise do nothing and return false.
     * The stop key is consumed as well.
     * @param event the key event to be checked.
     * @return whether the event is channel change.
     */
    public boolean onChannelChangeKey(final KeyEvent event) {
        // Stop is consumed on key-down so it never reaches onPlaybackKey or onKeyDownExtra;
        // onKeyUp acts on it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP) {
            return true;
        }
        final TVParentalControlOverlay.ChannelChangeDirection channelChangeDirection =
                channelDirectionForKey(event.getKeyCode());
        // Channel changes apply only while this fragment is hidden; otherwise the method returns
        // false and the key goes on to onPlaybackKey and onKeyDownExtra.
        if ((channelChangeDirection != null) && isHidden()) {
            // Outside live mode the key only shows a toast, yet it is still consumed at the end of
            // this branch.
            if (!((TvControllerFragment) controller).isLiveMode()) {
                final Context context = getContext();
                if (context != null) {
                    ToastHelper.showShort(context, Dictionary.getInstance().
                            get(StringIds.channel_change_available_live_only));
                }
            } else {
                final ChannelChangeHelper helper = channelChangeHelper;
                if (null != helper) {
                    channelChangePending = true;
                    final boolean directionChanged;
                    // The helper remembers the last direction; reversing it forces a new search
                    // even while one is running.
                    if (channelChangeDirection != helper.getChannelChangeDirection()) {
                        helper.setChannelChangeDirection(channelChangeDirection);
                        directionChanged = true;
                    } else {
                        directionChanged = false;
                    }
                    RemoteLogHub.getInstance().log("ChannelChangeHelper", EventConstants.LogLevel.DEBUG,
                            "startChannelChange direction = " + channelChangeDirection, new Object[0]);
                    // A new search starts only when the direction changed or no search exists, so
                    // repeated key-downs in the same direction during a running search start
                    // nothing.
                    if (directionChanged || helper.getNextChannelSubscriber() == null) {
                        final SearchForNextChannelAction searchForNextChannel =
                                new SearchForNextChannelAction(helper);
                        final ChannelChangeHelper.NextChannelSubscriber currentSearch = helper.getNextChannelSubscriber();
                        // A running search gets the new one chained to its completion, so the two
                        // never run at once; with no search running the new one starts
                        // immediately.
                        if (currentSearch != null) {
                            // chain the next search onto the running one
                            final Observable stream = currentSearch.getChannelSubject();
                            if (stream != null) {
                                final Observable next = stream.doOnCompleted(new SearchNextChannelAction(searchForNextChannel));
                                if (next != null) {
                                    next.subscribe();
                                }
                            }
                        } else {
                            searchForNextChannel.invoke();
                        }
                    }
                    // Records the end reason on the shared MediaStats whenever the helper exists
                    // in live mode, even when no new search was started.
                    final MediaStats mediaStats = RemoteLogHub.getInstance().mediaStats;
                    mediaStats.VideoEndReason = "USER";
                    mediaStats.VideoEndReasonDetail = "channel_changed";
                }
            }
            // Every channel key is consumed while hidden, including when no change could start.
            return true;
        }
        return false;
    }

    /**
     * Order: keyEventHandler first, then the per-key switch, then channel keys, then back; any key
     * not handled returns false.
     */
    public boolean onKeyUp(final KeyEvent event) {
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "onKeyUpEvent() keyCode == {}",
                new Object[]{event.getKeyCode()});

        if (keyHandlingEnabled && (keyEventHandler != null)) {
            if (keyEventHandler.dispatchKeyEvent(event.getKeyCode(), event)) {
                return true;
            }
        }

        // handle key based on its type
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Select, left and right open the playback controls only over full-screen playback
                // that is playing or paused.
                if (isHidden() && isPlayingOrPaused()) {
                    pushPlaybackControls(event);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Play keys open controls when playing in the background; otherwise, including
                // when paused, they start playback of contentData unless its refType is "series".
                // The key is consumed either way.
                if (isInBackground() && isPlaying()) {
                    pushPlaybackControls(event);
                } else if (this.contentData != null &&
                        (!"series".equalsIgnoreCase(contentData.refType))) {
                    getContext();
                    PlaybackFlow.checkPlaybackAndLogin(contentData, uiFragmentInterface,
                            controller, true);
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // Stop and pause are always consumed, but controls open only when playing in the
                // background.
                if (isInBackground() && isPlaying()) {
                    pushPlaybackControls(event);
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_RECORD:
                // In the background, Record hands the current session content to playContent,
                // which records it; the key stays unconsumed when nothing was playing.
                if (isInBackground()) {
                    return playCurrentContent(null);
                }
                break;
            case KeyEvent.KEYCODE_CAPTIONS:
                // Toggles captions to the opposite of ClosedCaptionManager's current state through
                // a media-session custom action; the key is consumed even when nothing is playing.
                if (isPlaying()) {
                    CustomActions.setClosedCaptions(MediaSessionManager.getInstance().mediaController,
                            !ClosedCaptionManager.INSTANCE.getCaptionsEnabled());
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                ((UiFlowNavigator)uiFragmentInterface).resetUI();
                // Menu resets the UI but falls through, and as it is neither a channel key nor
                // back, onKeyUp returns false.
                break;
        }

        // channel keys: tune to the channel found while the key was held
        if (channelDirectionForKey(event.getKeyCode()) != null) {
            if (channelChangePending) {
                final ChannelChangeHelper helper = channelChangeHelper;
                if (helper != null) {
                    // Cleared before tuning so a second key-up cannot tune again.
                    channelChangePending = false;
                    RemoteLogHub.getInstance().log("ChannelChangeHelper", EventConstants.LogLevel.DEBUG,
                            "tuneToCurrentChannel", new Object[0]);
                    final TuneToCurrentChannelAction tuneToCurrentChannel =
                            new TuneToCurrentChannelAction(helper);
                    final ChannelChangeHelper.NextChannelSubscriber currentSearch = helper.getNextChannelSubscriber();
                    if (currentSearch != null) {
                        final Observable stream = currentSearch.getChannelSubject();
                        if (stream != null) {
                            stream.subscribe(new TuneToCurrentChannelSubscriber(tuneToCurrentChannel));
                        }
                    } else {
                        RemoteLogHub.getInstance().log("ChannelChangeHelper", EventConstants.LogLevel.VERBOSE,
                                "tuneToCurrentChannel: No current channel search underway", new Object[0]);
                        tuneToCurrentChannel.invoke();
                    }
                }
            }
            return true;
        }

        // Back always hides the controller spinner first.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (controller != null) {
                ((TvControllerFragment) controller).hideSpinner();
            }
            // Returning false with no host leaves the back key to the caller.
            if (uiFragmentInterface == null) {
                RemoteLogHub.getInstance().log(getClass().getSimpleName(), EventConstants.LogLevel.WARN,
                        "mUIFragmentInterface is null when KEYCODE_BACK pressed", new Object[0]);
                return false;
            } else {
                if (isHidden()) {
                    // Full screen playback: bring the UI back.
                    ((UiFlowNavigator)uiFragmentInterface).showUI();
                } else {
                    if (((UiFlowNavigator)uiFragmentInterface).fragmentManager.getBackStackEntryCount() == 0) {
                        // If there is no fragment in the back stack, hide showing frame layout.
                        ((UiFlowNavigator)uiFragmentInterface).hideUI();
                    } else {
                        // There is at least one fragment in the back stack, pop it.
                        ((UiFlowNavigator)uiFragmentInterface).popUI();
                    }
                }
                return true; // we handled back.
            }
        }
        return false;
    }

    /**
     * Hook for subclasses.
     * @param event the key event
     * @return false by default.
     */
    public boolean onKeyDownExtra(KeyEvent event) {
        return false;
    }

    /**
     * Key-down entry point: channel keys first, then the playback keys, then the subclass hook.
     * @param event the key event
     * @return whether the key was consumed.
     */
    public boolean onKeyPressed(KeyEvent event) {
        // Short-circuits in order; because onPlaybackKey always returns false, onKeyDownExtra
        // still sees seek keys after controls were pushed.
        return onChannelChangeKey(event) || onPlaybackKey(event) || onKeyDownExtra(event);
    }

    /**
     * Opens the playback controls for seek keys while playback runs behind the hidden fragment.
     * @param event The key event
     * @return always false
     */
    public boolean onPlaybackKey(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                // Seek keys open the controls only over full-screen playback that is playing or
                // paused.
                if (isHidden() && (isPlaying() || isPaused())) {
                    pushPlaybackControls(event);
                }
                break;
        }
        return false;
    }

    /**
     * Three gates run in order: the recovery check, then the control restriction, then pushing the
     * overlay. A null host is only logged here.
     */
    public void pushPlaybackControls(KeyEvent event) {
        boolean controlsAllowed = true;
        if (null == uiFragmentInterface) {
            RemoteLogHub.getInstance().log(getClass().getSimpleName(), EventConstants.LogLevel.WARN,
                    "pushPlaybackControlsFragment() called when mUIFragmentInterface is null", new Object[0]);
        }

        //disaster recovery
        if (((AppComponent.RestClientComponent) AppManager.component).getVendingManager().isRecoveryActive()) {
            // While recovery is active, an on-air program whose channel has timeshift disabled is
            // refused with a long toast; content not on air, or an unknown channel, continues.
            MediaSessionManager mediaSessionManager = MediaSessionManager.getInstance();
            PlaybackSessionModel playbackSession = mediaSessionManager.getPlaybackSession();
            ContentData contentData = (playbackSession != null) ? playbackSession.programContent : null;
            ChannelItem channelItem = (contentData == null || !contentData.isOnAir()) ? null :
                    AppManager.coreManager.getChannelManager().getChannelById(contentData.program.channel_id);

            if (channelItem != null && !channelItem.channelData.is_timeshift_enabled) {
                Dictionary dictionary = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary();
                String msg = dictionary.get(StringIds.disaster_recovery_play);
                ToastHelper.showToast(getContext(), msg, ToastHelper.Duration.LONG);
                return;
            }
        }

        // When the current session restricts control, pause, rewind and fast-forward keys each map
        // to their own message and are refused; for example DPAD_LEFT shows the rewind message and
        // no overlay opens. Keys outside the switch leave msgId at 0 and the controls still open.
        if ((getContext() != null) && isPlayingOrPaused() &&
                MediaSessionManager.getInstance().currentSession.isPlaybackControlRestricted()) {
            int msgId = 0;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                    msgId = StringIds.playback_control_pause_not_allowed_msg;
                    break;
                }

                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    msgId = StringIds.playback_control_rw_not_allowed_msg;
                    break;
                }

                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    msgId = StringIds.playback_control_ff_not_allowed_msg;
                    break;
                }
            }

            if (msgId != 0) {
                ToastHelper.showShort(getContext(), Dictionary.getInstance().get(msgId));
                controlsAllowed = false;
            }
        }

        if (controlsAllowed) {
            // The overlay receives the triggering KeyEvent as a parcelable under "triggerKeyEvent"
            // and is pushed through the navigator with true as its flag.
            PlaybackInfoOverlayFragment fragment = new PlaybackInfoOverlayFragment();
            Bundle obj = new Bundle();
            obj.putParcelable("triggerKeyEvent", event);
            fragment.setArguments(obj);
            ((UiFlowNavigator)uiFragmentInterface).pushUIFragment(fragment, true);
        }
    }

    /*
     * Fragment Lifecycle methods
     */
    @Override
    public void onCreate(final Bundle savedInstance){
        super.onCreate(savedInstance);
        // listen for recording deletions
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.symerex.mobiconnect.REFRESH_ON_BLACKED_OUT_RECORDING_DELETED");
        // Registers against the fragment's context at creation; it must stay paired with the
        // unregister call in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getContext();
        AppUtils.doNothing();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);

        // The adapter exists only if playContent ran.
        if (detailsHelper != null) {
            detailsHelper.dispose();
        }
    }

    @Override
    public void onHide() {
        // spinnerLayout is found in onViewCreated, so it is null before the view exists or when
        // the layout lacks that id.
        if (spinnerLayout != null) {
            spinnerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShow() {
        if (spinnerLayout != null) {
            spinnerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (uiFragmentInterface == null) {
            RemoteLogHub.getInstance().log(getClass().getSimpleName(), EventConstants.LogLevel.WARN,
                    "onStart() called when mUIFragmentInterface is null", new Object[0]);
        } else {
            UiFlowNavigator uiFlowNav = (UiFlowNavigator)uiFragmentInterface;
            // Each start turns off the navigator's auto-hide and cancels any pending hide.
            uiFlowNav.autoHideEnabled = false;
            uiFlowNav.cancelAutoHide();
            if (!isInitialized) {
                ((TvControllerFragment)controller).reportCurrentScreen();
            }
        }
        // Paired with the unregister call in onStop, so the listener is only active between start
        // and stop.
        loginController.registerListener(loginListener);
        if ((null != controller) && (null != uiFragmentInterface)) {
            // Each start replaces any earlier helper with a new one built from the current
            // controller and host.
            channelChangeHelper = new ChannelChangeHelper(controller, uiFragmentInterface);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        loginController.unregisterListener(loginListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up once per view; onShow and onHide toggle it.
        spinnerLayout = view.findViewById(ViewIds.lazy_spinner_layout);
    }

    /**
     * Called when login state has changed
     * @param isLoggedIn whether the user is now logged in
     */
    public void onLoginStateChanged(final Boolean isLoggedIn) {
        // no op
    }

    /*
     * UI methods
     */
    public void setUiFragmentInterface(UiFragmentInterface ui) {
        this.uiFragmentInterface = ui;
    }

    public void setController(ContentSource controller) {
        this.controller = controller;
    }

    /**
     * Works only while playing or paused. It takes the session's current content, switches to the
     * session's programContent when that item is marked selected, and returns true once
     * playContent has been called; for example, a selected current item on live TV yields its
     * programContent.
     */
    public boolean playCurrentContent(final BoolIntListener callback) {
        if (isPlayingOrPaused()) {
            final PlaybackSessionModel playbackSessionModel =
                    MediaSessionManager.getInstance().getPlaybackSession();
            if (playbackSessionModel != null) {
                ContentData data = playbackSessionModel.getCurrentContent();
                if (data != null) {
                    if (data.selected) {
                        data = playbackSessionModel.programContent;
                    }
                    if (data != null) {
                        playContent(data, callback);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void onRecordingDeleted() {
    }

    public void onProfileChanged(final Profile profile) {
    }

    public void playContent(final ContentData data, final BoolIntListener callback) {
        if (detailsHelper == null) {
            // The adapter keeps the context, host and controller present at its creation for as
            // long as it is reused.
            detailsHelper = new RecordingPresenterAdapter(getContext(), uiFragmentInterface, controller);
        }
        // Passes the data and callback to the adapter's recordContent.
        detailsHelper.recordContent(data, callback);
    }

    public void showNetworkFragment(final ContentData data) {
        // Opens the network screen with the content id under "network" and its title under
        // "network_title".
        final BaseFragment fragment = createFragmentForCategory("network");

        final Bundle b = new Bundle();
        b.putString("network", data.contentId);
        b.putString("network_title", data.title);
        fragment.setArguments(b);
        ((UiFlowNavigator)uiFragmentInterface).pushUIFragment(fragment, true);
    }

    public void showNetworkErrorDialog(final String message) {
        RemoteLogHub.getInstance().logDebug("NET003DEBUG", "showNetworkErrorDialog");
        final ErrorAlert.Builder alert = new ErrorAlert.Builder("Show network error dialog: " + message);
        alert.setContext(getContext());
        // getActivity() supplies the window the alert is shown in, so this needs an attached
        // fragment.
        alert.show(getActivity());
    }

    public void showServiceFragment(final TileSummary tile) {
        final BaseFragment fragment = createFragmentForCategory("service");
        final Bundle b = new Bundle();
        // The tile's offer ids are joined into one string under "service_offer_ids".
        b.putString("service_offer_ids", StringUtils.join(tile.getOfferIds()));
        b.putString("service_title", tile.getName());

        fragment.setArguments(b);
        ((UiFlowNavigator)uiFragmentInterface).pushUIFragment(fragment, true);
    }

    /*
     * UI helper methods
     */

    /**
     * Helper method to get correct fragment object based on category
     * @param category The category for which we need a fragment item.
     * @return the fragment for the category, with its ui tag set
     */
    public static BaseFragment createFragmentForCategory(String category) {
        // Two independent mappings: the first chooses the fragment class, the second the "uitag"
        // argument, and both compare case-insensitively. For example, "catch_up" gives a
        // LiveGuideFragment tagged "catch_up", while "network" gives a NetworkBrowseAllFragment
        // tagged "empty". Unknown categories throw IllegalArgumentException.
        String uitag = "live";
        final BaseFragment fragment;
        if ("live".equalsIgnoreCase(category) ||
                "catch_up".equalsIgnoreCase(category)) {
            fragment = new LiveGuideFragment();
        } else if ("network".equalsIgnoreCase(category)) {
            fragment = new NetworkBrowseAllFragment();
        } else if ("movies_all".equalsIgnoreCase(category)) {
            fragment = new MoviesBrowseFragment();
        } else if ("tv_all".equalsIgnoreCase(category)) {
            fragment = new BrowseShowsFragment();
        } else if ("settings".equalsIgnoreCase(category)) {
            fragment = new SettingsFragment();
        } else if ("profile".equalsIgnoreCase(category)) {
            fragment = new ManageRecordingsFragment();
        } else if ("service".equalsIgnoreCase(category)) {
            fragment = new ServiceFragment();
        } else if ("home".equalsIgnoreCase(category)) {
            fragment = new HomeFragment();
        } else {
            throw new IllegalArgumentException(
                    "No UI for category:" + category
                            + ". Did you forget to map a category to a Fragment?");
        }

        // Copies any arguments the new fragment already has, so adding the tag does not drop them.
        final Bundle b = fragment.getArguments() == null ?
                new Bundle() :
                new Bundle(fragment.getArguments());

        if ("live".equalsIgnoreCase(category)) {
            //do nothing, uitag is correct
        } else if ("catch_up".equalsIgnoreCase(category)) {
            uitag = "catch_up";
        } else if ("home".equalsIgnoreCase(category)) {
            uitag = "home";
        } else if ("search".equalsIgnoreCase(category)) {
            uitag = "search";
        } else if ("settings".equalsIgnoreCase(category)) {
            uitag = "settings";
        } else if ("signin".equalsIgnoreCase(category)) {
            uitag = "signin";
        } else {
            uitag = "empty";
        }
        b.putString("uitag", uitag);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Channel, D-pad and page up/down keys map to a direction; any other key gives null, which
     * callers treat as "not a channel key".
     */
    public final TVParentalControlOverlay.ChannelChangeDirection channelDirectionForKey(
            final int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_PAGE_UP:
                return TVParentalControlOverlay.ChannelChangeDirection.DIRECTION_UP;
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_PAGE_DOWN:
                return TVParentalControlOverlay.ChannelChangeDirection.DIRECTION_DOWN;
        }
        return null;
    }

    /**
     * Forwards login and logout to the onLoginStateChanged hook; registered in onStart and removed
     * in onStop.
     */
    public LoginListener loginListener = new LoginListener() {
        @Override
        public void onLoggedIn() {
            onLoginStateChanged(true);
        }

        @Override
        public void onLoggedOut() {
            onLoginStateChanged(false);
        }
    };
}
