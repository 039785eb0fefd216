/*
 * Drives the TV playback overlay. It wires the seek bar, transport buttons, audio and caption
 * panel and program header to a PlaybackControlPresenter, and answers that presenter's calls for
 * duration, seek range, progress and button states. onPlaybackKey acts on key-down with single 12
 * second steps, or with a repeating 25 ms seek while a key is held. onKeyUp stops that seek,
 * schedules auto-resume, or syncs the player to the seek bar and pops the overlay. Keys and touch
 * move the seek bar first, and syncPlaybackPosition later pushes that position to the player.
 * refreshSeekBar registers a visual seek listener that builds the thumbnail bubble, and onStop
 * releases it.
 */
package app.channel.switching;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import rx.Completable;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.audio.AudioTrackPresenter;
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel;
import com.symerex.client.connect.core.ui.AnimatedButton;
import com.symerex.client.connect.core.ui.RangedSeekBar;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.visualseek.BubbleOverlay;
import com.symerex.visualseek.MobiVisualSeek;
import com.symerex.visualseek.MobiVisualSeekProvider;

import app.channel.R;
import app.animation.TvControllerFragment;
import app.animation.UiFlowNavigator;
import app.tv.mainmenu.BaseFragment;
import app.browse.paging.BrowseHelper;
import app.recording.KeyShortcutPresenter;
import app.settings.audiotrack.AudioTrackPanel;
import app.settings.audiotrack.ListRefreshListener;
import app.settings.audiotrack.SubscriptionAction;
import d.a.a.a.a.tvhome.playback.PlaybackFlow;
import app.di.AppComponent;
import d.a.a.a.b.epg.ChannelItem;
import app.error.code.ErrorCodeBuilder;
import app.analytics.RemoteLogHub;
import app.captions.ClosedCaptionManager;
import app.captions.MediaSessionManager;
import app.captions.PlaybackAlerts;
import player.audio.AudioTrackSelector;
import app.playback.session.PlaybackSessionModel;
import app.playback.resolution.StartoverDialogController;
import app.playback.controls.PlaybackControlPresenter;
import app.playback.controls.PlaybackControlsView;
import app.media.session.SessionRegistry;
import app.media.session.PlaybackSession;
import app.recordings.manage.BoolIntListener;
import app.recordings.manage.RecordingButtonBinder;
import app.image.FocusScaleListener;
import app.alert.SimpleAlert.SimpleAlertBuilder;
import app.content.AppUtils;
import app.content.dictionary.Dictionary;
import androidx.core.math.MathUtils;
import app.seek.BubbleViews;
import app.seek.SeekCallback;
import app.seek.HttpResponse2;
import app.seek.ThumbnailPrefetcher;
import app.seek.VisualSeekBubble;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

/**
 * TV Implementation of Playback Controls.
 */
public class PlaybackInfoOverlayFragment extends BaseFragment implements PlaybackControlsView {

    /**
     * Log tag for this fragment's RemoteLogHub calls; the inner VisualSeekListener uses its own
     * tag.
     */
    public static final String TAG = PlaybackInfoOverlayFragment.class.getSimpleName();

    /**
     * refreshSeekBar binds the current content into this holder, and onDestroyView sets it to
     * null.
     */
    public ChannelInfoViewHolder playbackHeaderVH;
    /**
     * Its textSubscription is cancelled and cleared in onStop.
     */
    public ProgramInfoPresenter playbackHeaderPresenter;
    /**
     * Attached only to the seek bar in onCreateView, so the v == seekBar check separates the bar
     * gaining focus from losing it.
     */
    public View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        // Created once and reused on every focus change.
        public SeekBar.OnSeekBarChangeListener seekBarListener =
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user-driven changes pause playback here; progress set by code goes
                        // through setSeekBarProgress, which updates the thumbnail itself.
                        if (fromUser) {
                            prepareForSeek();
                            updateVisualSeekThumbnail(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                };

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Alpha 0.4 dims whichever of the button row and duration text is out of focus;
            // onCreateView starts the duration text at 0.4 to match the unfocused state.
            if (hasFocus && (v == seekBar)) {
                buttonRow.setAlpha(0.4f);
                durationText.setAlpha(1.0f);

                // With the leanback seek bar, dragging is enabled only if isSeekAllowed holds when
                // focus arrives, and the progress listener is attached only while the bar is
                // focused.
                if (AppManager.instance.getPlatformConfig().isLeanbackSeekBar()) {
                    seekBar.setUserCanSetProgress(isSeekAllowed());
                    seekBar.setOnSeekBarChangeListener(seekBarListener);
                }

            } else {
                buttonRow.setAlpha(1.0f);
                durationText.setAlpha(0.4f);
                // Detaching the listener on focus loss stops user progress events from pausing
                // playback.
                if (AppManager.instance.getPlatformConfig().isLeanbackSeekBar()) {
                    seekBar.setOnSeekBarChangeListener(null);
                }
            }
        }
    };
    public LinearLayout buttonRow;
    public AnimatedButton playPauseButton;
    public AnimatedButton restartButton;
    public AnimatedButton recordButton;
    public AnimatedButton playbackInfoButton;
    public AnimatedButton audioButton;
    public AnimatedButton livePlaybackButton;
    /**
     * Progress, max and range are in milliseconds: setDuration sets max from a millisecond
     * duration, and seekByStep moves in steps of 12000.
     */
    public RangedSeekBar seekBar;
    public TextView durationText;
    /**
     * Kept from onCreateView so setSeekThumbVisibility can hide the thumb by alpha.
     */
    public Drawable seekThumb;
    public TextView liveClockView;
    public KeyShortcutPresenter recordPresenter;
    /**
     * The key that opened the overlay, read from the arguments; onStart uses it to pick focus,
     * replays it, and then clears it.
     */
    public KeyEvent triggerKeyEvent;
    public PlaybackControlPresenter playbackController;
    /**
     * Created by showVisualSeekThumbnail once the model reports data; null before that and again
     * after releaseVisualSeek.
     */
    public VisualSeekBubble visualSeekOverlay;
    /**
     * Registered with the provider under its session token in refreshSeekBar, and removed in
     * releaseVisualSeek.
     */
    public VisualSeekListener visualSeekListener;
    public AudioTrackSelector playbackSession;
    public View audioOptionsView;
    public View playOptionControls;
    public AudioTrackPanel audioTrackPresenter;
    /**
     * Non-null only while a held seek key repeats; startSeek refuses to start a second one.
     */
    public Subscription seekSubscription;
    public Dictionary stringResolver;
    /**
     * Clock ticker shown in live mode; cancelled when live mode ends and in onStop.
     */
    public Subscription liveClockSubscription;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == playPauseButton) {
                // The playing branch calls play() and leaves the overlay open; the paused branch
                // first syncs the player to the seek bar and then pops.
                if (playbackController.isPlaying()) {
                    playbackController.play();
                } else if (isPaused()) {
                    syncPlaybackPosition();
                    ((UiFlowNavigator) uiFragmentInterface).doPop(true);
                }
            } else if (v == playbackInfoButton) {
                fetchAndShowChannelInfoOnTV();
            } else if (v == restartButton) {
                restartProgram();
            } else if (v == livePlaybackButton) {
                // Returns to live. The position offset from the program start is turned into a
                // seek target, sent to the player, and the seek bar is updated from the
                // controller's state.
                PlaybackControlPresenter presenter = playbackController;
                MediaSessionCompat.Token sessionToken = presenter.mediaController.getSessionToken();
                PlaybackSession player = SessionRegistry.INSTANCE.findSession(sessionToken);
                PlaybackSessionModel sessionModel = presenter.getCurrentMediaItem();
                ContentData content;
                ProgramData program;
                Long startTime;
                if (sessionModel != null && (content = sessionModel.programContent) != null
                        && (program = content.program) != null) {
                    startTime = program.start_time;
                } else {
                    startTime = null;
                }
                Long livePosition;
                if (startTime != null) {
                    // The difference is multiplied by 1000 to form the seekTo target; a position
                    // of 5400 and a start_time of 3600 give 1,800,000. With no start time the seek
                    // is skipped, but the channel is still saved and the overlay still closes.
                    livePosition = (PlaybackAlerts.getPlaybackPosition(player) - startTime) * 1000;
                } else {
                    livePosition = null;
                }
                if (livePosition != null) {
                    presenter.mediaController.getTransportControls().seekTo(livePosition);
                    PlaybackStateCompat playbackState = presenter.mediaController.getPlaybackState();
                    // The bar takes whatever position the playback state reports right after the
                    // seek request, narrowed to int.
                    setSeekBarProgress((int) playbackState.getPosition());
                }
                // The last viewed channel is saved only when the current content carries channel
                // info.
                ChannelItem channel = null;
                PlaybackSessionModel currentModel = presenter.getCurrentMediaItem();
                if (currentModel != null) {
                    ContentData currentContent = currentModel.getCurrentContent();
                    if (currentContent != null) {
                        channel = currentContent.channelInfo;
                    }
                }
                if (channel != null) {
                    AppUtils.saveLastViewedChannel(channel);
                }
                ((UiFlowNavigator) uiFragmentInterface).doPop(true);
            } else if (v == audioButton) {
                openAudioOptions();
            }
        }
    };

    /**
     * Gives the seek bar focus so the seek that follows shows on it; the rewind and fast forward
     * handlers call this first.
     */
    public void requestOverlayFocus() {
        if (!seekBar.hasFocus()) {
            seekBar.requestFocus();
        }
    }

    /**
     * Pauses and suspends auto-resume before the bar moves. It is skipped while the presenter's
     * autoResumeBlocked flag is set; the back key clears that flag before syncing.
     */
    public void prepareForSeek() {
        if (!playbackController.autoResumeBlocked) {
            pausePlayback();
            playbackController.suspendAutoResume();
        }
    }

    /**
     * Outside live mode seeking is always allowed. In live mode it needs a current session model
     * that reports playable, so a null model blocks seeking.
     */
    public final boolean isSeekAllowed() {
        PlaybackSessionModel sessionModel = MediaSessionManager.getInstance().getPlaybackSession();
        return !isLiveMode() || sessionModel != null && sessionModel.isPlayable();
    }

    /**
     * Acts only when the presenter is playing and its session is active; it then calls play() on
     * the presenter and shows the play icon.
     */
    public final void pausePlayback() {
        if (playbackController.isPlaying() && playbackController.isSessionActive()) {
            playbackController.play();
            playPauseButton.setBackgroundResource(R.drawable.btn_mediaplayer_play);
        }
    }

    /**
     * Pauses, then asks the presenter to seek to the bar's progress only if the player's position
     * differs from it, so an unchanged bar causes no seek.
     */
    public final void syncPlaybackPosition() {
        playbackController.pause();
        PlaybackStateCompat playbackState = playbackController.mediaController.getPlaybackState();
        if (playbackState.getPosition() != getSeekBarProgress()) {
            playbackController.seekToProgress();
        }
    }

    /**
     * Syncs a paused player to the seek bar, then always pops the overlay with false; a player
     * that is not paused is left as it is.
     */
    public void stopPlayback() {
        if (isPaused()) {
            syncPlaybackPosition();
        }
        ((UiFlowNavigator) uiFragmentInterface).doPop(false);
    }

    private void restartProgram() {
        // While recovery mode is active, restart is refused with a toast and nothing else changes.
        if (((AppComponent.RestClientComponent) AppManager.component).getVendingManager().isRecoveryActive()) {
            ToastHelper.showToast(getContext(),
                    stringResolver.getString(R.string.disaster_recovery_restart_message),
                    ToastHelper.Duration.SHORT);
            return;
        }
        // Non-live media restarts by seeking to zero and closing the overlay. Live media restarts
        // through the session's start-over option, and nothing happens when there is no such
        // option.
        if (!playbackController.isLiveMedia()) {
            playbackController.mediaController.getTransportControls().seekTo(0L);
            stopPlayback();
        } else {
            PlaybackSessionModel model = MediaSessionManager.getInstance().getPlaybackSession();
            StartOverPlaybackOptionModel startOverOption = model != null ? model.startOverOption : null;
            if (startOverOption != null) {
                // A single start-over item is played directly after the checks below; zero or
                // several items open PlaybackOptionsOverlayFragment instead.
                if (startOverOption.getItems().size() == 1) {
                    ProgramData startoverData = startOverOption.getItems().get(0).program;
                    // An expired start-over pauses playback, blocks auto-resume and returns to the
                    // first fragment before the dialog opens; the dialog's callback restarts
                    // playback through showInfoDialog.
                    if (startoverData != null &&
                            !PlaybackAlerts.isStartoverAvailable(startoverData, MediaSessionManager.getInstance().currentSession)) {
                        pausePlayback();
                        playbackController.suspendAutoResume();
                        ((UiFlowNavigator) uiFragmentInterface).popToFirstFragment(true);
                        StartoverDialogController.INSTANCE.showStartoverExpiredDialog(() -> PlaybackInfoOverlayFragment.this.showInfoDialog());
                    } else if (!model.programContent.isRecordable()) {
                        showAssetNotAvailable();
                    } else {
                        PlaybackFlow.checkAndPlay(startOverOption.getItems().get(0), uiFragmentInterface, controller);
                    }
                } else {
                    PlaybackOptionsOverlayFragment fragment = new PlaybackOptionsOverlayFragment();
                    fragment.startOverOption = startOverOption;
                    ((UiFlowNavigator) uiFragmentInterface).pushUIFragment(fragment, true);
                }
            }
        }
    }

    /**
     * Called back from the start-over expired dialog; it runs the initial playback flow again,
     * passing false.
     */
    public void showInfoDialog() {
        PlaybackHelper helper = new PlaybackHelper(uiFragmentInterface, controller);
        helper.startInitialPlayback(false);
    }

    /**
     * Open audio options screen
     */
    private void openAudioOptions() {
        // The back key in onKeyUp reverses these steps and returns focus to the audio button.
        playOptionControls.setVisibility(View.GONE);
        audioOptionsView.setVisibility(View.VISIBLE);
        audioOptionsView.requestFocus();
    }

    private void fetchAndShowChannelInfoOnTV() {
        // Builds the info screen for the current program content through the navigator. A null
        // session, content or fragment leaves the overlay as it is.
        PlaybackSessionModel sessionModel = MediaSessionManager.getInstance().getPlaybackSession();
        if (sessionModel != null) {
            ContentData contentData = sessionModel.programContent;
            if (contentData != null) {
                UiFlowNavigator controller = (UiFlowNavigator) uiFragmentInterface;
                BaseFragment fragment =controller.createFragment(contentData, null);

                if (fragment != null) {
                    controller.pushUIFragment(fragment, true);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stringResolver = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary();
        // Objects.requireNonNull throws if the fragment has no context yet. The presenter receives
        // this fragment as its PlaybackControlsView.
        playbackController = new PlaybackControlPresenter(
                Objects.requireNonNull(getContext()),
                this,
                MediaSessionManager.getInstance().mediaController);

        // The selector is bound to the current controller and session; onDestroy removes its
        // player callback.
        playbackSession = new AudioTrackSelector(MediaSessionManager.getInstance().mediaController,
            MediaSessionManager.getInstance().currentSession);
        AudioTrackPresenter audioPresenter = new AudioTrackPresenter(((AppComponent.RestClientComponent) AppManager.component).getClientConfig(), stringResolver);
        audioTrackPresenter = new AudioTrackPanel(playbackSession, audioPresenter, stringResolver);
        playbackHeaderPresenter = new ProgramInfoPresenter();
        // The trigger key is optional; without arguments, onStart gives focus to the button row.
        if (getArguments() != null) {
            triggerKeyEvent = (KeyEvent) getArguments().getParcelable("triggerKeyEvent");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.tv_playback_overlay_fragment, container, false);
        playbackHeaderVH = new ChannelInfoViewHolder(root);

        buttonRow = (LinearLayout) root.findViewById(R.id.playback_overlay_button_row);

        seekBar = (RangedSeekBar) root.findViewById(R.id.tv_playback_control_seekbar);
        seekThumb = seekBar.getThumb();
        durationText = (TextView) root.findViewById(R.id.txt_content_duration);
        playPauseButton = (AnimatedButton) root.findViewById(R.id.btn_play_pause_playback);
        restartButton = (AnimatedButton) root.findViewById(R.id.btn_restart_playback);
        recordButton = (AnimatedButton) root.findViewById(R.id.btn_rec_playback);
        recordButton.setContentDescription(
            stringResolver.getString(R.string.accessibility_record_btn));
        playbackInfoButton = (AnimatedButton) root.findViewById(R.id.btn_playback_info);
        liveClockView = (TextView) root.findViewById(R.id.live_playback_clock_view);
        audioButton = (AnimatedButton) root.findViewById(R.id.btn_playback_audio);
        livePlaybackButton = (AnimatedButton) root.findViewById(R.id.btn_live_playback);
        playOptionControls = root.findViewById(R.id.play_option_controls);
        // On Fire TV with the leanback seek bar, the play option container itself can take focus.
        if (AppManager.instance.getPlatformConfig().isLeanbackSeekBar()
                && AppManager.getDeviceType() == DeviceType.FIRE_TV) {
            playOptionControls.setFocusable(true);
        }
        audioOptionsView = root.findViewById(R.id.audio_options);
        // The audio panel starts hidden; openAudioOptions swaps it with the play controls.
        audioOptionsView.setVisibility(View.GONE);

        // All five buttons share clickListener, which tells them apart by reference; the record
        // button is bound separately through updateRecordButton.
        playPauseButton.setOnClickListener(clickListener);
        playbackInfoButton.setOnClickListener(clickListener);
        restartButton.setOnClickListener(clickListener);
        livePlaybackButton.setOnClickListener(clickListener);
        audioButton.setOnClickListener(clickListener);
        audioButton.setContentDescription(
            stringResolver.getString(R.string.accessibility_audio_options_btn));


        playPauseButton.setOnFocusChangeListener(new FocusScaleListener(1.2f));

        durationText.setAlpha(0.4f);
        seekBar.setOnFocusChangeListener(focusChangeListener);

        // Build the audio and caption option lists.
        AudioTrackPanel panel = audioTrackPresenter;
        View audioOptions = root.findViewById(R.id.audio_options);
        MediaControllerCompat mediaController = MediaSessionManager.getInstance().mediaController;
        // The panel is released first, so nothing stays bound to an earlier view when onCreateView
        // runs again for the same panel.
        panel.release();
        AudioTrackPanel.ViewHolder panelHolder = new AudioTrackPanel.ViewHolder(audioOptions, panel.trackSelector);
        panel.viewHolder = panelHolder;
        AudioTrackPanel.AudioAdapter audioAdapter =
                new AudioTrackPanel.AudioAdapter(panel.trackSelector, panel.trackPresenter, panel.dictionary);
        panelHolder.audioTracks.setAdapter(audioAdapter);
        // The selector's listener refreshes the audio track list through the new holder and
        // adapter.
        panel.trackSelector.setListener(new ListRefreshListener(panelHolder, audioAdapter));
        ClosedCaptionManager captionManager = ClosedCaptionManager.INSTANCE;
        AudioTrackPanel.CaptionAdapter captionAdapter =
                new AudioTrackPanel.CaptionAdapter(captionManager, mediaController);
        panelHolder.captionTracks.setAdapter(captionAdapter);
        // The earlier caption subscription is cancelled before a new one is made, so repeated view
        // creation leaves only one adapter subscribed to the subject.
        Subscription previousSubscription = panel.ccSubscription;
        if (previousSubscription != null) {
            previousSubscription.unsubscribe();
        }
        Observable ccStateSubject = ClosedCaptionManager.INSTANCE.getEnabledSubject();
        // Caption state changes are delivered on the main thread, where the adapter can touch
        // views.
        panel.ccSubscription = ccStateSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriptionAction(captionAdapter));
        return root;
    }

    /**
     * Show play or pause icon on the button.
     */

    @Override
    public void setPlayBtnState(boolean playing){
        // true shows btn_mediaplayer_play with the play description; false shows the pause
        // drawable and description.
        playPauseButton.setBackgroundResource(playing ? R.drawable.btn_mediaplayer_play : R.drawable.btn_mediaplayer_pause);
        playPauseButton.setContentDescription(playing ?
            stringResolver.getString(R.string.accessibility_play_btn) :
            stringResolver.getString(R.string.accessibility_pause_btn));
    }

    @Override
    public void setRestartBtnVisibility(boolean visible) {
        // Any running animation is cleared before the visibility change.
        restartButton.clearAnimation();
        restartButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLivePlaybackBtnVisibility(boolean visible) {
        livePlaybackButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPlayBtnVisibility(boolean visible) {
        playPauseButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSeekThumbVisibility(boolean visible) {

        if (visible) {
            // mutate() gives this thumb its own state, so the alpha change does not reach other
            // users of the same drawable. A hidden thumb also makes the bar unfocusable, which
            // onStart checks before giving the bar focus.
            seekThumb.mutate().setAlpha(255);
            seekBar.setFocusable(true);
        } else {
            seekThumb.mutate().setAlpha(0);
            seekBar.setFocusable(false);
        }
    }

    @Override
    public void setupRecordBtn(ContentData contentData){
        // Null content leaves the button's current binding untouched.
        recordButton.clearAnimation();
        if (contentData != null) {
            updateRecordButton(contentData, null);
        }
    }

    @Override
    public void setDuration(int duration) {
        // duration is in milliseconds: 5,400,000 becomes the bar's max, and the text shows 5400
        // seconds as formatted by AppUtils.
        seekBar.setMax(duration);
        RemoteLogHub.getInstance().logDebug(TAG, "seek bar max {} ms", Integer.valueOf(duration));
        durationText.setText(AppUtils.formatDuration(duration / 1000));
    }

    @Override
    public void setSeekRange(long startRange, long endRange) {
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "set seek range from {} to {}", startRange, endRange);
        RangedSeekBar rangedSeekBar = this.seekBar;
        // The long bounds are narrowed to int before updateRangeBounds applies them;
        // postInvalidate lets this redraw request come from any thread.
        rangedSeekBar.startRange = (int) startRange;
        rangedSeekBar.endRange = (int) endRange;
        rangedSeekBar.updateRangeBounds();
        rangedSeekBar.postInvalidate();
    }

    public void updateRecordButton(ContentData content, BoolIntListener handler) {
        // Does nothing until onStart has created recordPresenter, so a call before onStart leaves
        // the button unbound.
        if (recordPresenter != null) {
            recordPresenter.bindWithOptions(recordButton, content, 4,
                handler, true);
        }
    }

    public void cancelSeekSubscription() {
        if (seekSubscription != null) {
            // Clearing the field lets startSeek begin a new repeating seek.
            seekSubscription.unsubscribe();
            seekSubscription = null;
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // A new recording presenter is made on every start.
        recordPresenter = new KeyShortcutPresenter(uiFragmentInterface, controller);

        // The presenter is attached here and detached in onStop.
        playbackController.attach();
        // Focus follows the key that opened the overlay. Select or play/pause keys go to a visible
        // play/pause button, seek keys go to a focusable seek bar, and anything else goes to the
        // button row.
        if ((isSelectKey(triggerKeyEvent) || isPlayPauseKey(triggerKeyEvent))
                && playPauseButton.getVisibility() == View.VISIBLE) {
            playPauseButton.requestFocus();
        } else if (isSeekKey(triggerKeyEvent) && seekBar.isFocusable()) {
            seekBar.requestFocus();
        } else if (buttonRow != null && !buttonRow.hasFocus()) {
            buttonRow.requestFocus();
        }

        // Pause playback unless streaming live media or in live mode.
        if (!(playbackController.isLiveMedia() || ((TvControllerFragment) controller).isLiveMode())) {
            pausePlayback();
        }

        // Opening with select on an inactive session shows the pause-not-allowed toast.
        if ((isSelectKey(triggerKeyEvent) && !playbackController.isSessionActive())) {
            showPauseNotAllowed();
        }

        // Seek and play/pause trigger keys are replayed on a copy: key-up goes to onKeyUp and
        // key-down to onPlaybackKey. triggerKeyEvent is still set during the replay, so a D-pad
        // left or right trigger seeks even before the bar holds focus. A select trigger is not
        // replayed.
        if (isSeekKey(triggerKeyEvent) || isPlayPauseKey(triggerKeyEvent)) {
            if (triggerKeyEvent.getAction() == KeyEvent.ACTION_UP) {
                onKeyUp(new KeyEvent(triggerKeyEvent));
            } else if (triggerKeyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                onPlaybackKey(new KeyEvent(triggerKeyEvent));
            }
        }
        // Cleared so that later D-pad keys seek only when the seek bar has focus.
        triggerKeyEvent = null;
    }

    public final boolean isSelectKey(KeyEvent keyEvent) {
        return keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER);
    }

    /**
     * D-pad left and right count as seek keys, matching how onPlaybackKey and onKeyUp treat them.
     */
    public final boolean isSeekKey(KeyEvent keyEvent) {
        return keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND
                || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    /**
     * STOP counts with the play/pause keys, so it also sends the opening focus to the play/pause
     * button.
     */
    public final boolean isPlayPauseKey(KeyEvent keyEvent) {
        return keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE
                || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP);
    }

    public static void showVisualSeekThumbnail(final PlaybackInfoOverlayFragment fragment,
                                                final MediaSessionCompat.Token token,
                                                final boolean showFinal) {
        // Builds the bubble only when the provider holds a model for the token, replacing any
        // existing overlay. The map tells the bubble which view ids in this layout serve each
        // role, including the seek bar; showFinal is passed through unchanged.
        if (MobiVisualSeekProvider.hasModel(token)) {
            final HashMap<BubbleOverlay.BUBBLE_RESID_KEYWORD, Integer> resourceIdMap = new HashMap<>();
            resourceIdMap.put(BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_fade_in_img, R.id.bubble_thumbnail_in);
            resourceIdMap.put(BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_fade_out_img, R.id.bubble_thumbnail_out);
            resourceIdMap.put(BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_time_text, R.id.bubble_textview);
            resourceIdMap.put(BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_cell_root, R.id.bubble_thumbnail_root);
            resourceIdMap.put(BubbleOverlay.BUBBLE_RESID_KEYWORD.seekbar, R.id.tv_playback_control_seekbar);
            fragment.visualSeekOverlay = new VisualSeekBubble(fragment.getActivity(),
                MobiVisualSeekProvider.getInstance().models.get(token), resourceIdMap, showFinal);
        }
    }

    @SuppressLint("ShowToast")
    public final void showFastForwardNotAllowed() {
        // The toast is skipped when the fragment has no context; each such toast carries an
        // ErrorCodeBuilder with prefix MED and its own code.
        Context context = this.getContext();
        if (context != null) {
            String message = Dictionary.getInstance().getString(R.string.playback_control_ff_not_allowed_msg);
            ToastHelper.Duration duration = ToastHelper.Duration.SHORT;
            ErrorCodeBuilder errorCode = new ErrorCodeBuilder("MED");
            errorCode.httpStatus = 20;
            ToastHelper.showToast(context, message, duration, false, errorCode);
        }
    }

    @SuppressLint("ShowToast")
    public final void showRewindNotAllowed() {
        Context context = this.getContext();
        if (context != null) {
            String message = Dictionary.getInstance().getString(R.string.playback_control_rw_not_allowed_msg);
            ToastHelper.Duration duration = ToastHelper.Duration.SHORT;
            ErrorCodeBuilder errorCode = new ErrorCodeBuilder("MED");
            errorCode.httpStatus = 19;
            ToastHelper.showToast(context, message, duration, false, errorCode);
        }
    }

    public void showPauseNotAllowed() {
        Context context = this.getContext();
        // Used when a pause or select key meets an inactive session.
        if (context != null) {
            String message = Dictionary.getInstance().getString(R.string.playback_control_pause_not_allowed_msg);
            ToastHelper.Duration duration = ToastHelper.Duration.SHORT;
            ErrorCodeBuilder errorCode = new ErrorCodeBuilder("MED");
            errorCode.httpStatus = 21;
            ToastHelper.showToast(context, message, duration, false, errorCode);
        }
    }

    @Override
    public void setSeekBarProgress(int newPosition) {
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "set seek progress to {}", newPosition);
        seekBar.setProgress(newPosition);
        updateVisualSeekThumbnail(newPosition);
    }

    @Override
    public long getSeekBarProgress() {
        return seekBar.getProgress();
    }

    @Override
    public int getSeekBarStartRange() {
        return seekBar.getStartRange();
    }

    /**
     * Reads live mode from the controller, which must be a TvControllerFragment or the cast
     * throws.
     */
    public boolean isLiveMode() {
        return ((TvControllerFragment) controller).isLiveMode();
    }

    /**
     * The presenter applies the live seek range while this is true, as the overlay does in live
     * mode.
     */
    @Override
    public boolean isSeekBarDragging() {
        return isLiveMode();
    }

    @Override
    public boolean isThumbnailVisible() {
        VisualSeekBubble overlay = visualSeekOverlay;
        if (overlay != null) {
            ImageView thumbnail = overlay.thumbnailView;
            if (thumbnail != null && thumbnail.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void refreshSeekBar() {
        ProgramInfoPresenter presenter = playbackHeaderPresenter;
        ChannelInfoViewHolder viewHolder = playbackHeaderVH;
        final MediaSessionManager sessionManager = MediaSessionManager.getInstance();
        final PlaybackSessionModel sessionModel = sessionManager.getPlaybackSession();
        // The header is bound to the current content on each refresh; with no session model it
        // keeps its old content.
        if (sessionModel != null) {
            ContentData it = sessionModel.getCurrentContent();
            presenter.bindContent(viewHolder, it);
        }

        // Live mode shows the wall clock; leaving live mode hides it and stops its ticker.
        if (isLiveMode()) {
            liveClockView.setVisibility(View.VISIBLE);
            liveClockSubscription = BrowseHelper.startClock(liveClockView);
        } else {
            liveClockView.setVisibility(View.GONE);
            if (liveClockSubscription != null) {
                liveClockSubscription.unsubscribe();
                liveClockSubscription = null;
            }
        }


        // Any earlier listener and bubble are dropped first, so each refresh leaves one listener
        // registered for the current token.
        releaseVisualSeek();
        final MediaSessionCompat.Token token = MediaSessionManager.getInstance().getSessionToken();
        if (MobiVisualSeekProvider.hasModel(token)) {
            visualSeekListener = new VisualSeekListener(token);
            MobiVisualSeekProvider provider = MobiVisualSeekProvider.getInstance();
            final SeekCallback listener = visualSeekListener;
            // The provider keeps a set of listeners per token, and the first listener for a token
            // creates that set.
            Set<SeekCallback> listeners = provider.listeners.get(token);
            if (listeners == null) {
                HashSet<SeekCallback> newListeners = new HashSet<>();
                newListeners.add(listener);
                provider.listeners.put(token, newListeners);
            } else {
                listeners.add(listener);
            }
            Map<MediaSessionCompat.Token, MobiVisualSeekProvider.ModelLoader> loaders = provider.loaders;
            // If a loader already exists for the token, the listener is attached to it on a new
            // thread rather than on the calling thread.
            if (loaders != null && loaders.get(token) != null) {
                final MobiVisualSeekProvider.ModelLoader loader = provider.loaders.get(token);
                Completable.fromAction(() -> loader.attach(listener)).subscribeOn(Schedulers.newThread()).subscribe();
            }
        } else {
            RemoteLogHub.getInstance().logDebug(TAG, "No Visual seek model available");
        }
    }

    /**
     * Gives the inner VisualSeekListener the fragment's main handler.
     */
    public static Handler getHandler(PlaybackInfoOverlayFragment fragment) {
        return fragment.mainHandler;
    }

    /**
     * Hides a shown bubble on the overlay's handler, detaches the model's listener and drops the
     * overlay, then unregisters this fragment's listener from the provider. With nothing
     * registered, a call does nothing.
     */
    public final void releaseVisualSeek() {
        VisualSeekBubble overlay = visualSeekOverlay;
        if (overlay != null) {
            final View bubble = overlay.bubbleView;
            if (bubble != null && bubble.getVisibility() != View.GONE) {
                overlay.handler.post(() -> BubbleViews.hide(bubble));
            }
            MobiVisualSeek visualSeek = overlay.visualSeek;
            if (visualSeek.listener != null) {
                visualSeek.listener = null;
            }
            visualSeekOverlay = null;
        }
        if (visualSeekListener != null) {
            MobiVisualSeekProvider provider = MobiVisualSeekProvider.getInstance();
            VisualSeekListener listener = visualSeekListener;
            MediaSessionCompat.Token token = listener.token;
            Set<SeekCallback> listeners = provider.listeners.get(token);
            if (listeners != null) {
                listeners.remove(listener);
            }
            visualSeekListener = null;
        }
    }


    @Override
    public boolean onKeyUp(KeyEvent event) {
        // A hidden overlay passes keys on by returning false.
        if (!isVisible()) {
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK: {
                // Back first closes the audio panel if it is open; only a second back leaves the
                // overlay.
                if (audioOptionsView.getVisibility() == View.VISIBLE) {
                    playOptionControls.setVisibility(View.VISIBLE);
                    audioOptionsView.setVisibility(View.GONE);
                    audioButton.requestFocus();
                } else {
                    if (isPaused()) {
                        // On leanback devices other than Fire TV, a paused player is synced
                        // directly. Elsewhere the seek position is first refreshed from the
                        // session model and autoResumeBlocked is cleared.
                        if (AppManager.instance.getPlatformConfig().isLeanbackSeekBar() && AppManager.getDeviceType() != DeviceType.FIRE_TV) {
                            syncPlaybackPosition();
                        } else {
                            PlaybackSessionModel playbackSessionModel = MediaSessionManager.getInstance().getPlaybackSession();
                            playbackController.updateSeekPosition(playbackSessionModel);
                            playbackController.autoResumeBlocked = false;
                            syncPlaybackPosition();
                        }
                    }
                    ((UiFlowNavigator) uiFragmentInterface).doPop(true);
                }

                return true;
            }
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
                // Releasing a held fast forward or rewind key ends the repeating seek started by
                // startSeek and lets the presenter resume later.
                cancelSeekSubscription();
                playbackController.scheduleAutoResume();
                return true;
            }
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // Play syncs a paused player to the bar and closes the overlay.
                stopPlayback();
                return true;

            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP: {
                // Pause and stop pause only an active session; otherwise the toast explains why
                // nothing happened.
                if (playbackController.isSessionActive()) {
                    pausePlayback();
                } else {
                    showPauseNotAllowed();
                }
                return true;
            }

            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                // A paused player resumes through stopPlayback; otherwise the key pauses if the
                // session allows it, or shows the toast.
                if (isPaused()) {
                    stopPlayback();
                } else if (playbackController.isSessionActive()) {
                    pausePlayback();
                } else {
                    showPauseNotAllowed();
                }
                return true;
            }

            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                // Select also syncs a paused player and closes the overlay.
                stopPlayback();
                return true;
            }

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                // Releasing a D-pad side key ends repeated seeking the same way the media seek
                // keys do.
                cancelSeekSubscription();
                playbackController.scheduleAutoResume();
                return true;
            }

            case KeyEvent.KEYCODE_MEDIA_RECORD: {
                // The listener rebinds the record button after the recording state changes, so its
                // look follows the new state.
                return handleRecordKey((recordId, status) -> {
                    PlaybackControlPresenter presenter = playbackController;
                    PlaybackSessionModel sessionModel = presenter.getCurrentMediaItem();
                    if (sessionModel != null) {
                        setupRecordBtn(sessionModel.programContent);
                    }
                });
            }
            default:
                return super.onKeyUp(event);
        }
    }

    /**
     * The record key records the program that is playing, through the base fragment's recording
     * presenter; the listener runs when its recording state changes. The key is consumed even when
     * no program is playing.
     */
    public boolean handleRecordKey(BoolIntListener listener) {
        // The key is consumed even when there is no program content to record.
        PlaybackSessionModel sessionModel = playbackController.getCurrentMediaItem();
        if (sessionModel != null && sessionModel.programContent != null) {
            playContent(sessionModel.programContent, listener);
        }
        return true;
    }

    @Override
    public boolean onPlaybackKey(KeyEvent event) {
        // A hidden overlay lets key-down events pass by returning false.
        if (!isVisible()) {
            return false;
        }

        switch (event.getKeyCode()) {

            // Media fast forward and rewind keys seek no matter which view has focus.
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                handleFastForwardKey(event);
                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                handleRewindKey(event);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MEDIA_NEXT: {
                // D-pad right and next seek only when the bar has focus or the key is the trigger
                // being replayed from onStart; returning false otherwise lets focus move normally.
                if (seekBar.isFocused() ||
                        triggerKeyEvent != null && event.getKeyCode() == triggerKeyEvent.getKeyCode()) {
                    handleFastForwardKey(event);
                    return true;
                }
                return false;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                if (seekBar.isFocused() ||
                        triggerKeyEvent != null && event.getKeyCode() == triggerKeyEvent.getKeyCode()) {
                    handleRewindKey(event);
                    return true;
                }
                return false;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "KEYCODE_DPAD_DOWN");
                // Down from the seek bar goes to the button row; elsewhere it falls through to
                // normal focus handling.
                if (seekBar.isFocused()) {
                    if (buttonRow != null && !buttonRow.hasFocus()) {
                        buttonRow.requestFocus();
                    }
                    return true;
                }
                return false;
            }

            case KeyEvent.KEYCODE_MEDIA_STOP:
                // stop is handled in onKeyUp
                return true;
        }
        return false;
    }

    public final void handleRewindKey(KeyEvent keyEvent) {
        // Each key-down focuses the seek bar first. A live session that is not playable stops here
        // silently, a stream that is not seekable gets the rewind toast, and content that is not
        // recordable gets the asset toast.
        requestOverlayFocus();
        if (!isSeekAllowed()) {
            return;
        }

        PlaybackSessionModel sessionModel = MediaSessionManager.getInstance().getPlaybackSession();

        if (!playbackController.isSeekable()) {
            showRewindNotAllowed();
        } else if (!sessionModel.programContent.isRecordable()) {
            showAssetNotAvailable();
        } else if (keyEvent.getRepeatCount() == 0) {//seek when user pressing buttons
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "seek left");
            seekByStep(-1, 0L);
        } else {
            // continue rewinding while the key is held
            startSeek(-1, 25);
        }
    }

    public final void handleFastForwardKey(KeyEvent keyEvent) {
        requestOverlayFocus();

        if (!isSeekAllowed()) {
            return;
        }

        // Unlike rewind, fast forward does not require the content to be recordable.
        if (!playbackController.canFastForward()) {
            showFastForwardNotAllowed();
        } else if (keyEvent.getRepeatCount() == 0) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "seek right");
            seekByStep(1, 0L);
        } else {
            // continue fast forwarding when a key is continuously held
            startSeek(1, 25);
        }
    }

    /**
     * Applies the same rules as the key handlers before a repeating seek starts, and shows the
     * matching toast when it refuses. Any direction other than 1 or -1 is allowed.
     */
    public final boolean canSeekInDirection(int direction) {
        if (direction == 1) {
            if (!playbackController.canFastForward()) {
                showFastForwardNotAllowed();
                return false;
            }
        } else if (direction == -1) {
            if (!playbackController.isSeekable()) {
                showRewindNotAllowed();
                return false;
            }
            PlaybackSessionModel sessionModel = MediaSessionManager.getInstance().getPlaybackSession();
            // isSeekable is already known to be true here, so only the recordable check decides.
            if (playbackController.isSeekable() && !sessionModel.programContent.isRecordable()) {
                showAssetNotAvailable();
                return false;
            }
        }
        return true;
    }

    public void startSeek(final int direction, final int milliseconds) {
        // Returns at once while a repeating seek runs, so a stream of repeated key-down events
        // starts it only once.
        if (seekSubscription != null) {
            return;
        }

        if (!canSeekInDirection(direction)) {
            return;
        }

        // The interval emits 0, 1, 2 and so on from time zero on the main thread, and keeps going
        // until cancelSeekSubscription unsubscribes it.
        seekSubscription = Observable.interval(0L, milliseconds, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe(t -> {
                // With the 25 ms period the tick count feeds the step multiplier, so steps grow
                // the longer the key is held; other periods always take single steps.
                long repeatCount = milliseconds == 25 ? t : 0L;
                seekByStep(direction, repeatCount);
            });
    }

    /**
     * Make a seek by one 12 second step multiplied by 1..20
     * depending on how long the key was pressed.
     */
    public final void seekByStep(int direction, long repeatCount) {
        // Every step pauses playback first through prepareForSeek.
        prepareForSeek();
        // The cast applies to repeatCount before the division. Ticks 0 to 9 give 12 s, tick 35
        // gives 4 times 12 s, which is 48 s, and from tick 190 (about 4.75 s at 25 ms) the step
        // stays at 240 s.
        int step = direction
            * 12000
            // max multiplier is 20
            * Math.min(20, (int) repeatCount / 10 + 1);
        int jump = seekBar.getProgress() + step;
        // The target is kept inside the bar's seekable range.
        jump = (int) MathUtils.clamp(jump, seekBar.getStartRange(), seekBar.getEndRange());
        if (jump != seekBar.getEndRange() || direction != 1) {
            // A backward step that lands exactly 12 s before the end snaps to the last multiple of
            // 12 s below the end. With an end of 100,000 the remainder is 4,000, so 88,000 becomes
            // 96,000. With an end of 96,000 the remainder of 0 is replaced by 12,000, and the
            // result stays 84,000.
            if (jump == seekBar.getEndRange() - 12000 && direction == -1) {
                long long1 = seekBar.getEndRange() % 12000L;
                if (long1 == 0) {
                    long1 = 12000L;
                }
                jump = (int) (seekBar.getEndRange() - long1);
            }
        }
        RemoteLogHub.getInstance().logDebug(TAG, "set progress: seek to {} in seekContent", Long.valueOf(jump));
        setSeekBarProgress(jump);
    }

    public final void showAssetNotAvailable() {
        // The toast and its log line are skipped when the fragment has no context.
        if (getContext() != null) {
            RemoteLogHub.playbackLogger().log("Asset not available");
            Context context = getContext();
            String message = stringResolver.getString(R.string.asset_not_available);
            ToastHelper.Duration duration = ToastHelper.Duration.SHORT;
            ErrorCodeBuilder errorCode = new ErrorCodeBuilder("MED");
            errorCode.httpStatus = 31;
            ToastHelper.showToast(context, message, duration, false, errorCode);
        }
    }

    public final void updateVisualSeekThumbnail(int progress) {
        // Runs only with a bubble, seekable content and progress within max. The progress becomes
        // whole seconds and, when thumbnails are enabled, is rounded down to the thumbnail
        // interval: 47,500 ms with a 10 s interval gives position 40.
        if (visualSeekOverlay != null && playbackController.isSeekable() && progress <= seekBar.getMax()) {
            VisualSeekBubble overlay = visualSeekOverlay;
            int seconds = progress / 1000;
            int position;
            if (overlay.thumbnailsEnabled) {
                int interval = overlay.intervalSeconds;
                position = seconds / interval * interval;
            } else {
                position = seconds;
            }
            overlay.position = position;
            SeekBar overlaySeekBar = overlay.seekBar;
            if (overlay.bubbleView != null) {
                // Keep the bubble centred over the thumb but inside the seek bar and screen edges.
                if (overlay.bubbleParams == null) {
                    overlay.bubbleParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Width and paddings are read lazily: a width of 0 or a padding of -1 means not
                // yet read, so the width is read again until the bubble has been laid out.
                if (overlay.bubbleWidth == 0) {
                    overlay.bubbleWidth = overlay.bubbleView.getWidth();
                }
                if (overlay.paddingLeft == -1) {
                    overlay.paddingLeft = overlaySeekBar.getPaddingLeft();
                }
                if (overlay.paddingRight == -1) {
                    overlay.paddingRight = overlaySeekBar.getPaddingRight();
                }
                if (overlay.thumbBounds == null) {
                    overlay.thumbBounds = overlaySeekBar.getThumb().getBounds();
                }
                int thumbX = overlay.paddingLeft + (int) overlay.thumbBounds.exactCenterX();
                overlay.thumbX = thumbX;
                int paddingLeft = overlay.paddingLeft;
                int bubbleWidth = overlay.bubbleWidth;
                int halfWidth = bubbleWidth / 2;
                // With bubble width 200, left padding 40, screen width 1920 and right padding 40:
                // a thumbX below 121 gives margin 40, a thumbX of 1780 or more gives 1680, and a
                // thumbX of 900 gives 819.
                if (thumbX < halfWidth + paddingLeft - 19) {
                    overlay.bubbleParams.leftMargin = paddingLeft;
                } else {
                    int rightEdge = overlay.screenSize.x - overlay.paddingRight;
                    if (thumbX >= rightEdge - halfWidth) {
                        overlay.bubbleParams.leftMargin = rightEdge - bubbleWidth;
                    } else {
                        overlay.bubbleParams.leftMargin = thumbX - halfWidth + 19;
                    }
                }
                overlay.bubbleView.setLayoutParams(overlay.bubbleParams);
            }
            final TextView timeText = overlay.timeText;
            // The label uses the whole seconds of the progress, not the interval-rounded position.
            final int timeMs = seconds * 1000;
            if (timeText != null) {
                overlay.handler.post(() -> BubbleViews.setTime(timeText, timeMs));
            }
            // For recordings and live models the position passed on from here is in milliseconds;
            // other content types keep seconds.
            if (overlay.visualSeek.contentType.equalsIgnoreCase("recordings")
                    || overlay.visualSeek.contentType.equalsIgnoreCase("live")) {
                overlay.position *= 1000;
            }
            String thumbnailUrl;
            if (overlay.thumbnailsEnabled) {
                thumbnailUrl = overlay.visualSeek.getThumbnailUrl(overlay.position);
            } else {
                thumbnailUrl = null;
            }
            // With no URL the bubble is updated without a new image.
            if (thumbnailUrl == null) {
                overlay.updateBubble();
            } else {
                // Show the thumbnail right away when it is already cached.
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                // A thumbnail found in neither cache is not set on this call.
                if (imagePipeline.isInBitmapMemoryCache(ImageRequest.fromUri(thumbnailUrl))) {
                    overlay.thumbnailView.setImageURI(thumbnailUrl);
                    overlay.updateBubble();
                } else if (Fresco.getImagePipeline().isInDiskCacheSync(ImageRequest.fromUri(thumbnailUrl))) {
                    overlay.thumbnailView.setImageURI(thumbnailUrl);
                    overlay.updateBubble();
                }
                // Live content is never prefetched.
                if (!overlay.visualSeek.contentType.equalsIgnoreCase("live")) {
                    final MobiVisualSeek visualSeek = overlay.visualSeek;
                    int target = overlay.position;
                    if (overlay.thumbnailPrefetcher == null) {
                        overlay.thumbnailPrefetcher = new ThumbnailPrefetcher(visualSeek, visualSeek.prefetchWindow);
                    }
                    // A negative target cancels the prefetch timer instead of prefetching.
                    if (target < 0) {
                        Timer timer = overlay.thumbnailPrefetcher.timer;
                        if (timer != null) {
                            timer.cancel();
                        }
                    } else if (visualSeek.contentType.equalsIgnoreCase("vod")) {
                        overlay.thumbnailPrefetcher.prefetch(target);
                    } else {
                        // Other types add the model's startTime to the millisecond position and
                        // prefetch by seconds: a position of 60,000 with a startTime of 1,000,000
                        // gives 1060.
                        int targetSeconds = (int) ((target + visualSeek.startTime) / 1000L);
                        overlay.thumbnailPrefetcher.prefetch(targetSeconds);
                    }
                }
            }
        }
    }

    @Override
    public String getScreenName() {
        return "Playback Info Overlay";
    }

    /**
     * Receives visual seek model events for a media session.
     */
    public class VisualSeekListener implements SeekCallback {
        public final String TAG = VisualSeekListener.class.getSimpleName();

        /**
         * The session token this listener was registered under, used by releaseVisualSeek to find
         * its set.
         */
        public final MediaSessionCompat.Token token;

        public VisualSeekListener(MediaSessionCompat.Token token) {
            this.token = token;
        }

        @Override
        public void onResponse(HttpResponse2 response, int count, boolean last) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "VisualSeekListener: onInitialized {}", count);
            // A final 404 with no bubble yet still builds one, with showFinal false. Any non-final
            // response builds or replaces the bubble with showFinal true, and a final response
            // with another status does nothing.
            if (last && response.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                if (visualSeekOverlay == null) {
                    RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG,
                            "VisualSeekListener: Response {}, {}", response.statusCode, response.message);
                    // The work is posted to the fragment's main handler and checks visibility
                    // again when it runs, since the overlay may have closed in the meantime.
                    PlaybackInfoOverlayFragment.getHandler(PlaybackInfoOverlayFragment.this).post(() -> {
                        if (isVisible()) {
                            showVisualSeekThumbnail(PlaybackInfoOverlayFragment.this, token, false);
                        }
                    });
                }
            } else if (!last) {
                PlaybackInfoOverlayFragment.getHandler(PlaybackInfoOverlayFragment.this).post(() -> {
                    if (isVisible()) {
                        showVisualSeekThumbnail(PlaybackInfoOverlayFragment.this, token, true);
                    }
                });
            }
        }

        @Override
        public void onReset() {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "VisualSeekListener: onImagesDownloaded");
        }

        @Override
        public void onProgress(float progress) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "VisualSeekListener: onPassDownloaded {}", progress);
            // Progress builds the bubble only if none exists yet, then draws it at the current
            // seek bar position.
            if (visualSeekOverlay == null) {
                PlaybackInfoOverlayFragment.this.mainHandler.post(() -> {
                    if (isVisible()) {
                        showVisualSeekThumbnail(PlaybackInfoOverlayFragment.this, token, true);
                        updateVisualSeekThumbnail((int) getSeekBarProgress());
                    }
                });
            }
        }

        @Override
        public void onError(String error) {
            // Errors are only logged; any existing bubble is kept.
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "VisualSeekListener: onError, {}", error);
        }

    }

    public boolean isOverlay() {
        return true;
    }

    /**
     * Left empty; the controls change through the other PlaybackControlsView calls.
     */
    @Override
    public void refreshControls() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Marks the presenter as no longer attached to a view.
        playbackController.attached = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the live clock, the visual seek listener and the header text ticker, and detaches
        // the presenter.
        if (liveClockSubscription != null) {
            liveClockSubscription.unsubscribe();
            liveClockSubscription = null;
        }
        releaseVisualSeek();
        playbackController.detach();

        final ProgramInfoPresenter presenter = playbackHeaderPresenter;
        if (presenter.textSubscription != null) {
            presenter.textSubscription.unsubscribe();
        }
        presenter.textSubscription = null;

        // The bar's last progress is stored in the presenter's savedSeekPosition after the
        // presenter has been detached.
        playbackController.savedSeekPosition = seekBar.getProgress();
    }

    @Override
    public void onDestroy() {
        // Unhooks the audio selector from the player and clears its list listener before the base
        // teardown.
        AudioTrackSelector selector = playbackSession;
        if (selector != null) {
            PlaybackSession player = selector.getSession();
            if (player != null) {
                PlaybackSession.PlaybackCallback playerListener = selector.getPlayerListener();
                player.callbacks.remove(playerListener);
            }
            selector.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the audio panel's view bindings; onCreateView builds new ones if the view is
        // created again.
        if (audioTrackPresenter != null) {
            audioTrackPresenter.release();
        }
        playbackHeaderVH = null;
    }
}
