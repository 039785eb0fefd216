package com.symerex.client.connect.mobile.playback

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.content.util.ContentUtils
import app.media.session.SessionNotifier
import d.a.a.a.b.epg.ChannelItem as BlackoutInfo
import app.settings.AppConfigOverrides
import app.di.AppComponent
import app.error.code.ErrorCodeBuilder as ErrorCode
import app.analytics.RemoteLogHub as EventLogger
import app.captions.MediaSessionManager
import app.captions.PlaybackAlerts as PlaybackHelper
import app.captions.ReceiverOwner
import player.audio.AudioTrackSelector as AudioModel
import app.playback.session.PlaybackSessionModel as SessionInfo
import app.playback.resolution.PlaybackTimingState as PlaybackRequest
import app.playback.resolution.StartoverDialogController as StartOverHelper
import app.media.session.PlaybackSession
import app.media.session.PlaybackOptions as PlaybackSource
import app.media.session.Playable as SessionHost
import app.media.session.SessionRegistry as SessionProvider
import app.track.model.AudioTrackKey
import app.media.stats.MediaStats2 as PlaybackStats
import app.deeplink2.DeepLinkUrls as DetailsNavigator
import app.playback.checks.PlaybackChecker
import android.view.WindowManager
import app.recordings.manage.Presenter as RecordingStatus
import app.alert.SimpleAlert.SimpleAlertBuilder as AlertBuilder
import app.alert.ErrorAlert.ErrorAlertBuilder
import app.content.AppUtils
import app.content.dictionary.Dictionary as StringProvider
import d.a.a.a.c.playback.RecyclerHideAnimatorListener as ControlsFadeOutListener
import d.a.a.a.c.playback.ControlsAnimationListener as ControlsFragmentListener
import d.a.a.a.c.playback.ReducedPlaybackController as DailymotionPlaybackPresenter
import d.a.a.a.c.playback.PlaybackResumeRunnable as ErrorRecoveryRunnable
import d.a.a.a.c.playback.HideControlsPlaybackController as ExternalUrlPlaybackPresenter
import app.alert.ErrorAlert
import d.a.a.a.c.playback.InlinePlayerLayout as PlaybackLayoutController
import d.a.a.a.c.playback.MobilePlaybackController as PlaybackPresenter
import d.a.a.a.c.playback.ProfileStatusViewModel as PlaybackViewModel
import d.a.a.a.c.playback.PlaybackFragmentRunnable as RestoreSystemUiRunnable
import d.a.a.a.c.playback.SkipButtonPlaybackController as VevoPlaybackPresenter
import app.recording.list.RecordingPresenterFactory as RecordButtonPresenter
import android.text.TextUtils as Texts
import app.media.stats2.MediaStats2 as PlayerError

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent
import com.symerex.client.connect.core.media.audio.AudioTrackPresenter
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_CLASS
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.media.data.ResumableContent
import com.symerex.client.connect.core.media.playback.ui.InterceptableFrameLayout
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.quadro.tv.platform.R

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.schedulers.Schedulers

/**
 * Acts as the controls listener for whichever controls view is active and is handed to
 * createPlayer as the session host, so the session and the controls both call back into the same
 * instance.
 */
class MobilePlaybackFragment : Fragment(), MobilePlaybackControlsView.PlaybackControlsListener, SessionHost {

    /**
     * The activity window, taken in onCreateView; the keep-screen-on flag and
     * AppUtils.setFullscreen calls use it, so they fail if run before the view is created.
     */
    @JvmField var window: Window? = null
    /**
     * The requested visibility of the controls. It is updated at once, while the view change
     * itself is posted to handler, so for a moment it can differ from the view's real visibility;
     * showSeekButtons also sets it directly.
     */
    @JvmField var controlsVisible = false
    /**
     * Loaded in setupControls and null until then; setControlsVisible starts one of the two when
     * asked to animate.
     */
    var fadeInAnimation: Animation? = null
    var fadeOutAnimation: Animation? = null

    /** Set once a live stream has been requested */
    var isLive = false

    /** The last content that played in this fragment  */
    var lastContent: ContentData? = null
    /**
     * Built in onStart from mediaController and the session, and must be non-null when
     * setupControls runs because it is handed to the controls with a non-null assertion; onDestroy
     * detaches it from the session.
     */
    var audioModel: AudioModel? = null
    /**
     * Supplies the in-home status LiveData observed from onCreate.
     */
    var viewModel: PlaybackViewModel? = null
    /**
     * Passed as it stands to the record button presenter in setupControls; this class never
     * assigns it.
     */
    var recordingStatus: RecordingStatus? = null
    /**
     * Created in each onCreateView; keeps the start time, bitrate and stall bookkeeping, where a
     * lastStallTime of -1 means no stall is open.
     */
    var mediaStats: PlaybackStats? = null
    /**
     * Supplied by the host and cast to PlaybackLayoutController by stopPlayback and both switch
     * methods, so it must be set, and of that type, before play(); onDestroyView clears it.
     */
    @JvmField var playbackLayout: PlaybackViewController? = null
    /**
     * Owns the playing session. Created in onStart, closed and cleared in onDestroyView;
     * sessionInfo and play() assert it is non-null, so they throw outside that window.
     */
    internal var sessionHolder: SessionProvider.SessionHandle? = null
    /**
     * Built in onStart from the session token; callbacks are registered with handler, so
     * controllerCallback runs on the main thread.
     */
    var mediaController: MediaControllerCompat? = null
    /**
     * Rebuilt by every setupControls call. While it is null, pauseSession only sets deferredStop
     * instead of stopping.
     */
    @JvmField var controlsPresenter: PlaybackPresenter? = null

    /*  Layout/views */
    var mediaBufferingSpinner: ProgressBar? = null
    /**
     * Shown until the session reports onPrepared.
     */
    var playbackSpinner: ProgressBar? = null
    /**
     * The player renders into this container, which is passed to createPlayer; it is emptied when
     * playback stops and before error recovery.
     */
    var videoContainer: FrameLayout? = null
    /**
     * Used when playbackMode is INLINE; setupControls points controlsView at this one or at
     * fullScreenControls.
     */
    var inlineControls: InlinePlaybackControlsView? = null
    var fullScreenControls: FullScreenPlaybackControlsView? = null
    /**
     * The controls view currently in use, or null before setupControls first runs.
     */
    @JvmField var controlsView: MobilePlaybackControlsView? = null
    /**
     * The fragment's root view; in full-screen mode it receives the single-tap detector that
     * toggles the controls.
     */
    var touchLayer: InterceptableFrameLayout? = null
    /**
     * Its width, like the fast-forward area's, is computed in onCreateView so each fills one side
     * beside the pause button.
     */
    var rewindTapArea: View? = null
    var fastForwardTapArea: View? = null

    /**
     * Visible only when the media-stats preference override is true;
     * MobilePlaybackFragmentPlaybackCallback writes its text.
     */
    var mediaStatsView: TextView? = null

    /** Detects double taps on the rewind area  */
    var rewindDetector: GestureDetector? = null

    /** Detects double taps on the fast-forward area  */
    var fastForwardDetector: GestureDetector? = null

    /** Shows the buffering spinner after a short delay  */
    var pollSubscription: Subscription? = null

    /** Stops playback when buffering takes too long  */
    var timeoutSubscription: Subscription? = null

    /**
     * Reference to the current media url
     */
    var mediaUri: Uri? = null

    /** Reference to the current media source  */
    var playbackSource: PlaybackSource? = null

    /** The current playback UI mode  */
    @JvmField var playbackMode = PlaybackMode.IDLE
    /**
     * Main-thread handler for the delayed hide, the system UI restore, posted visibility changes
     * and error recovery; removing callbacks from it is how those are cancelled.
     */
    @JvmField var handler = Handler(Looper.getMainLooper())

    /**
     * Indicates that we got the stop request, but have not gotten around to it yet; finish this later.
     */
    var deferredStop: Boolean = false

    /** Extra session listener handed in by the host layout; registered with the session when playback starts. */
    @JvmField var sessionListener: PlaybackSession.PlaybackCallback? = null

    /** The media session manager whose controller reports this fragment's playback state. */
    @JvmField val mediaSessionHelper: MediaSessionManager = MediaSessionManager.getInstance()

    /**
     * Added to the session that MediaSessionManager reports as current on every onStart and
     * removed on every onStop, so it only hears events while the fragment is started.
     */
    var playerListener: PlaybackSession.PlaybackCallback = MobilePlaybackFragmentPlaybackCallback(this)

    /**
     * Registered on this fragment's own session in onStart and removed in onDestroyView; it builds
     * controls, restarts programs on live program changes and continues recordings at their end.
     */
    var playbackCallback: PlaybackSession.PlaybackCallback = object : PlaybackSession.PlaybackCallback {

        override fun onTrackList(tracks: MutableList<AudioTrackKey>?, selected: AudioTrackKey?) {
            // A new track list hides the controls immediately, without animation.
            setControlsVisibility(false, false)
            // A stop asked for before a presenter existed is carried out once the track list arrives.
            if (deferredStop) {
                pauseSession()
            }
        }

        // During live playback of a recording, looks up what is airing now and continues with it;
        // every other completion just stops.
        override fun onPlaybackComplete() {
            val currentInfo = MediaSessionManager.getInstance().getPlaybackSession()
            if (isLive && currentInfo != null && currentInfo.recording != null) {
                val recording = currentInfo.recording
                // The lookup result is reduced to a (program, recording) pair and delivered on the
                // main thread to onRecordingTimes, or to onRecordingLookupFailed on error.
                RecordingUtils.instance.getCurrentContentSingle(currentInfo.recordingContent).map { Pair(it.program, it.recording) }
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        { result -> onRecordingTimes(recording, result) },
                        { error -> onRecordingLookupFailed(error) })
            } else {
                stopPlayback()
            }
        }

        override fun onPrepared() {
            // The startup spinner goes away once the player is prepared; setupControls then
            // returns early if MediaSessionManager has no playback session yet.
            playbackSpinner!!.visibility = View.GONE
            setupControls()
        }

        override fun onStopped() {
            // Resets the stats start time so the next playback measures from zero.
            mediaStats!!.startTime = 0L
        }

        // PositionUpdater reports a changed live program at the program boundary through onPaused.
        override fun onPaused() {
            EventLogger.getInstance().log(TAG, LogLevel.DEBUG, "onLiveProgramChanged")
            restartCurrentProgram()
            controlsView!!.setSeekBarProgress(0)
        }

        override fun onPlayerEvent(event: PlaybackStats?) {
            // A null event records a bitrate of 0.
            mediaStats!!.bitrate = event?.bitrate ?: 0L
        }

        // The remaining events are forwarded to SessionNotifier with this callback object as the
        // source.
        override fun onChannelPlayback(channel: BlackoutInfo?, type: MediaSessionType?, flag: Boolean) = SessionNotifier.notifyMediaChanged(this, channel, type, flag)
        override fun onError2(error: PlayerError?, stats: PlaybackStats?) = SessionNotifier.notifyError(this, error, stats)
        override fun onDataReceived(data: ByteArray?) = SessionNotifier.notifyArtwork(this, data)
        override fun onBuffering() = SessionNotifier.notifyBuffering(this)
        override fun onResumed() = SessionNotifier.notifyPlaying(this)
        override fun onPlaybackPositionUpdate(position: Long) = SessionNotifier.notifySeek(this, position)
    }

    /**
     * Reacts only to changes of the state number; lastState holds the last one handled and is
     * private to this callback.
     */
    var controllerCallback: MediaControllerCompat.Callback = object : MediaControllerCompat.Callback() {
        private var lastState: PlaybackStateCompat? = null

        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            // Don't do anything if the fragment is not attached
            if (!isAdded) {
                // States that arrive while the fragment is not added are dropped without updating
                // lastState, so the first state after reattach is always handled.
                return
            }

            val last = lastState
            EventLogger.getInstance().log(
                TAG, LogLevel.DEBUG, "onPlaybackStateChanged - LastState:{}, currentState:{}",
                if (last != null) last.state else -1, state.state
            )

            // A repeat of the same state is ignored, so two BUFFERING reports in a row do not
            // restart the one-second spinner delay.
            if (last == null || last.state != state.state) {
                lastState = state

                // prevent sleep state during playback
                if (state.state == PlaybackStateCompat.STATE_PLAYING) window!!.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) else window!!.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

                // Buffering shows the spinner only after one second and starts a 15-second
                // timeout. Both timers emit on the main thread.
                if (state.state == PlaybackStateCompat.STATE_BUFFERING) {
                    // Only one spinner delay may be pending, so any earlier one is cancelled
                    // first.
                    cancelPoll()
                    pollSubscription = Observable.timer(1L, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).toSingle()
                        .subscribe({ tick -> onBufferingDelay(tick) }, { error -> logPollError(error) })

                    // An existing timeout is kept, so the 15 seconds count from the first
                    // BUFFERING state; e.g. BUFFERING at 0 s, PLAYING at 3 s cancels it, and
                    // BUFFERING again at 5 s starts a fresh 15 seconds.
                    if (timeoutSubscription == null) {
                        timeoutSubscription = Observable.timer(15L, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).toSingle()
                            .subscribe({ tick -> onBufferingTimeout(tick) }, { error -> logRetryError(error) })
                    }
                } else {
                    // Any non-buffering state ends the stall: both timers are cancelled and
                    // showBuffering(false) hides the spinner and records the stall duration.
                    cancelPoll()
                    timeoutSubscription?.unsubscribe()
                    timeoutSubscription = null
                    showBuffering(false)
                    val current = state.state
                    // On error, playback is stopped and an alert shown; lastState is cleared so a
                    // later ERROR report is handled again instead of being ignored as a repeat.
                    if (current == PlaybackStateCompat.STATE_ERROR) {
                        pauseSession()
                        showSessionErrorLessSevereAlert(state)
                        lastState = null
                    } else if (current == PlaybackStateCompat.STATE_STOPPED) {
                        // A stopped player leaves no views in the container.
                        videoContainer!!.removeAllViews()
                    }
                }
            }
        }
    }

    /**
     * Posted three seconds after the system UI becomes visible during active playback.
     */
    var restoreUiRunnable: Runnable = RestoreSystemUiRunnable(this)

    /** Hides the controls after a set amount of time  */
    var hideControlsRunnable: Runnable = Runnable {
        // Only a visible controls view is hidden, and with the fade-out animation.
        if (controlsView!!.visibility == View.VISIBLE) {
            setControlsVisibility(false, true)
        }
    }

    /**
     * Throws when sessionHolder is null, which is the case before onStart and after onDestroyView.
     */
    val sessionInfo: SessionInfo?
        get() = sessionHolder!!.session.sessionModel

    /**
     * Reads the mediaType query parameter of mediaUri and compares it with LIVE, e.g.
     * "?mediaType=LIVE" gives true and a missing parameter gives false. An unknown name makes
     * Enum.valueOf throw IllegalArgumentException, and a null mediaUri throws too.
     */
    val isLiveMedia: Boolean
        get() {
            val mediaType = mediaUri!!.getQueryParameter("mediaType")
            return (if (mediaType != null) MEDIA_TYPE.valueOf(mediaType) else null) == MEDIA_TYPE.LIVE
        }

    /**
     * Playback counts as blocked when the current session reports a blackout; the double-tap seek
     * gestures are ignored while it is.
     */
    val isPlaybackBlocked: Boolean
        get() {
            val session = MediaSessionManager.getInstance().currentSession
            return session != null && session.isBlackedOut()
        }

    /**
     * Delegates to StartOverHelper with a pause action, a replay of the stored URI and source, and
     * the session (null without a holder), and returns its answer.
     */
    override val isActive: Boolean get() {
        val holder = sessionHolder
        val session = if (holder != null) holder.session else null
        return StartOverHelper.playStartoverIfExpired({ pauseSession() }, { play(mediaUri, playbackSource) }, session)
    }

    /**
     * The in-home status observer is tied to the fragment's lifecycle, so it stops reporting once
     * the fragment is destroyed.
     */
    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        viewModel = ViewModelProviders.of(this).get(PlaybackViewModel::class.java)
        viewModel!!.inHomeStatus.observe(this, Observer { inHome -> onHomeNetworkChanged(inHome) })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The root view of this layout must be an InterceptableFrameLayout, since it is cast to
        // one below.
        val view = inflater.inflate(R.layout.fragment_playback, container, false)

        window = activity!!.window

        // initialize layout elements and listeners
        touchLayer = view as InterceptableFrameLayout
        mediaBufferingSpinner = view.findViewById(R.id.media_buffering_spinner)
        playbackSpinner = view.findViewById(R.id.playback_spinner)
        videoContainer = view.findViewById(R.id.playback_video_view)
        inlineControls = view.findViewById(R.id.inline_playback_controls)
        fullScreenControls = view.findViewById(R.id.full_screen_playback_controls)
        rewindTapArea = view.findViewById(R.id.rewind_tap_area)
        fastForwardTapArea = view.findViewById(R.id.fastforward_tap_area)
        mediaStatsView = view.findViewById(R.id.textviewmediastats)

        // Portrait height and landscape width are both the long edge of the screen, so the tap
        // areas are sized for the full-screen landscape player whatever the current orientation.
        val displaySize = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            resources.displayMetrics.heightPixels
        else
            resources.displayMetrics.widthPixels

        val controlSpacing = resources.getDimensionPixelSize(R.dimen.playback_controls_margin)
        // Half of what is left beside the pause button, minus the margin; e.g. a 1920 px edge, a
        // 200 px button and a 60 px margin give (1920 - 200) / 2 - 60 = 800 px per area.
        val tapAreaWidth =
            (displaySize - resources.getDimensionPixelSize(R.dimen.playback_control_pause_button_width)) / 2 - controlSpacing
        rewindTapArea!!.layoutParams.width = tapAreaWidth
        fastForwardTapArea!!.layoutParams.width = tapAreaWidth

        // add a listener for inline controls to cause a switch to full screen
        inlineControls!!.setOnClickListener {
            // A tap on the inline controls expands to full screen only while in INLINE mode; the
            // controls are rebuilt afterwards so setupControls picks the full-screen view.
            if (playbackMode == PlaybackMode.INLINE) {
                activity!!.runOnUiThread {
                    switchToFullScreen()
                    setupControls()
                }
            }
        }

        // Each side gets its own detector, so a double tap on the left seeks back and one on the
        // right seeks forward.
        rewindDetector = GestureDetector(activity, PlaybackGestureListenerRewind())
        fastForwardDetector = GestureDetector(activity, PlaybackGestureListenerForward())

        // Takes effect only when a presenter already exists; otherwise showBuffering(false)
        // attaches the tap listeners later.
        setTapAreasEnabled(true)

        // When the system bars reappear during playback, the restore runnable is rescheduled three
        // seconds out; removing it first keeps only one post pending.
        window!!.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE && mediaUri != null && playbackSource != null && playbackMode != PlaybackMode.IDLE) {
                handler.removeCallbacks(restoreUiRunnable)
                handler.postDelayed(restoreUiRunnable, 3000L)
            }
        }

        // A fresh stats object is made for each view, so stall history does not carry over.
        mediaStats = PlaybackStats()

        // A missing override counts as false and hides the stats text.
        mediaStatsView!!.visibility = if (AppConfigOverrides.getBooleanOverride(R.string.pref_show_media_stats) == true) View.VISIBLE else View.GONE

        return view
    }

    override fun onDestroy() {
        // The listener is removed so the window no longer calls into this fragment, and the window
        // gets the same fullscreen setting stopPlayback applies when playback ends.
        window!!.decorView.setOnSystemUiVisibilityChangeListener(null)
        activity!!.applicationContext
        AppUtils.setFullscreen(window, true)

        // Detaches the audio model's listener from the session and clears its own listener, so the
        // session no longer reaches back into this fragment through it.
        val model = audioModel
        if (model != null) {
            val session = model.session
            if (session != null) {
                session.callbacks.remove(model.playerListener)
            }

            model.listener = null
        }

        super.onDestroy()
    }

    override fun onDestroyView() {
        // An existing presenter means controls were set up: playback is stopped, the animation and
        // pending hide are dropped, and the presenter is released.
        if (controlsPresenter != null) {
            pauseSession()
            controlsView!!.clearAnimation()
            cancelHideControls()
            controlsPresenter = null
        }

        // The screen may sleep again once the view is gone.
        window!!.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Both buffering timers are cancelled so they cannot fire against released views.
        cancelPoll()
        timeoutSubscription?.unsubscribe()
        timeoutSubscription = null

        playbackLayout = null

        // Callbacks are removed before the handle is closed; with sessionHolder cleared, the next
        // onStart creates a new session.
        sessionHolder!!.session.callbacks.remove(playbackCallback)
        sessionListener?.let { sessionHolder!!.session.callbacks.remove(it) }
        sessionHolder!!.close()
        sessionHolder = null
        mediaController!!.unregisterCallback(controllerCallback)

        if (controlsView != null) {
            controlsView!!.playbackControlsListener = null
        }

        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // A session is made when there is no handle or MediaSessionManager has no current session;
        // an existing handle is closed first so only one is open.
        if (sessionHolder == null || MediaSessionManager.getInstance().currentSession == null) {
            if (sessionHolder != null) {
                EventLogger.getInstance().debug(
                    TAG,
                    "release existing session: {}  and creating a new one",
                    sessionHolder!!.session.toString()
                )
                sessionHolder!!.close()
            }

            // The player renders into videoContainer, and this fragment is passed as its host.
            sessionHolder = MediaSessionManager.getInstance()
                .createPlayer(activity, videoContainer, "MobilePlaybackFragment", this)
            sessionHolder!!.session.callbacks.add(playbackCallback)

            // A RemoteException is only logged.
            try {
                mediaController = MediaControllerCompat(activity, sessionHolder!!.session.getSessionToken())
                mediaController!!.registerCallback(controllerCallback, handler)
            } catch (e: RemoteException) {
                EventLogger.getInstance().log(
                    TAG,
                    LogLevel.ERROR,
                    "Failed to create MediaControllerCompat with exception {}",
                    e.message
                )
            }

            audioModel = AudioModel(mediaController!!, sessionHolder!!.session)
        }

        // Paired with the removal in onStop, so the listener is never added twice across
        // start/stop cycles.
        MediaSessionManager.getInstance().currentSession.callbacks.add(playerListener)

        // A presenter left from the previous start means controls exist: it is reattached, the
        // controls are hidden, and playback resumes only if something was playing before.
        if (controlsPresenter != null) {
            controlsPresenter!!.attach()
            setControlsVisibility(false, false)
            cancelHideControls()

            if (mediaUri != null && playbackSource != null && playbackMode != PlaybackMode.IDLE) {
                AppUtils.setFullscreen(window, false)
                // Live media, or anything not playing offline, is brought back; offline non-live
                // media is left as it is.
                if (isLiveMedia || !controlsPresenter!!.isOfflinePlayback()) {
                    val info = sessionInfo
                    if (info == null) {
                        // Without a session model there is nothing to resume, so the stored URI is
                        // played again.
                        play(mediaUri, playbackSource)
                    } else {
                        val content = info.currentContent
                        // lastContent is set in onStop, so this branch needs both a prior stop and
                        // a current item.
                        if (content != null && lastContent != null) {
                            PlaybackHelper.getResumableContent(content)
                                .subscribe({ resumable ->
                                    if (resumable.resumable) {
                                        controlsPresenter!!.resumePlayback()
                                    } else {
                                        val action = Action0 {
                                            // The same item is replayed from the stored URI, which
                                            // onStop may have updated with a seek position; a
                                            // different item restarts the current program instead.
                                            if (lastContent!!.id == content.id) {
                                                play(mediaUri, playbackSource)
                                            } else {
                                                restartCurrentProgram()
                                            }
                                        }

                                        // A start-over item that can no longer resume waits on the
                                        // alert. The action is parked in StartOverHelper, and its
                                        // dialogShown flag keeps the alert from being stacked when
                                        // onStart repeats.
                                        if (resumable.contentType == ResumableContent.Type.STARTOVER) {
                                            StartOverHelper.showStartoverExpiredDialog(action)
                                        } else {
                                            action.call()
                                        }
                                    }
                                }, { error -> play(mediaUri, playbackSource) })
                        } else {
                            // With no current or previous content to compare, the stored URI is
                            // played again.
                            play(mediaUri, playbackSource)
                        }
                    }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()

        // Logged at debug level for every stop.
        EventLogger.getInstance().log(TAG, LogLevel.DEBUG, "onStop")

        val session = MediaSessionManager.getInstance().currentSession
        if (session != null) {
            // Paired with the add in onStart.
            session.callbacks.remove(playerListener)
        }

        // Remembers what was playing, for the comparison in the next onStart.
        if (sessionInfo != null) {
            lastContent = sessionInfo!!.currentContent
        }

        if (controlsPresenter != null) {
            // Pausable content is paused. Otherwise online content is stopped, after VOD records
            // its position; offline content that can't pause is left alone.
            if (controlsPresenter!!.canPause()) {
                controlsPresenter!!.pausePlayback()
            } else if (!controlsPresenter!!.isOfflinePlayback()) {
                if (!isLiveMedia) {
                    // Converts seek bar progress from milliseconds to whole seconds, e.g. 125400
                    // becomes 125.
                    val currentPosition = controlsView!!.seekBarProgress / 1000L

                    // store the current position in the uri so playback resumes there
                    val playbackUri = mediaUri!!
                    val positionText = currentPosition.toString()
                    // The query is rebuilt with its parameters in order, replacing only an
                    // existing seekPosition value; a URI without seekPosition gains none.
                    val parameterNames = playbackUri.queryParameterNames
                    val builder = playbackUri.buildUpon().clearQuery()
                    for (name in parameterNames) {
                        builder.appendQueryParameter(
                            name,
                            if (name == "seekPosition") positionText else playbackUri.getQueryParameter(name)
                        )
                    }
                    mediaUri = builder.build()
                }

                controlsPresenter!!.stopPlayback()
            }
            // The presenter is detached in every case; onStart attaches it again.
            controlsPresenter!!.detach()
        }

        // Controls are hidden without animation so they are not shown on return.
        setControlsVisibility(false, false)

        // A pending system UI restore must not run while stopped.
        handler.removeCallbacks(restoreUiRunnable)
    }

    /**
     * Marks the end reason as a user close. Returns true when the back press is consumed in full
     * screen, and false outside full screen or for an external URL after stopping.
     */
    override fun onBackRequested(): Boolean {
        val stats = EventLogger.getInstance().mediaStats
        stats.VideoEndReason = "USER"
        stats.VideoEndReasonDetail = "player_closed"

        if (playbackMode == PlaybackMode.FULL_SCREEN) {
            // Live media returns to the inline player when inline is enabled, instead of stopping.
            if (FeatureFlags.enableInlinePlayer && sessionInfo != null && sessionInfo!!.mediaType == MEDIA_TYPE.LIVE) {
                activity!!.runOnUiThread {
                    switchToInline()
                    setupControls()
                }
            } else {
                // stop playback if we are already not in inline mode
                pauseSession()
                stopPlayback()

                if (sessionInfo != null && sessionInfo!!.mediaType == MEDIA_TYPE.EXTERNAL_URL) {
                    return false
                }
            }

            // Returning true tells the caller the back press was consumed.
            return true
        }

        return false
    }

    override fun onControlsInteraction() {
        // The hide delay is shortened to 2 s while the seek bar is dragged and is 8 s otherwise.
        scheduleHideControls(if (controlsView!!.isSeekBarDragging()) 2000 else 8000)
    }

    override fun onShowDetails() {
        // Playback is stopped before navigating, so the details screen does not open over running
        // playback.
        pauseSession()
        stopPlayback()

        val info = sessionInfo
        if (info != null) {
            // Recordings open the recording's content, anything else opens the current content;
            // with neither, nothing opens.
            val program: ContentData? = if (info.mediaType == MEDIA_TYPE.RECORDING) {
                info.recordingContent
            } else {
                info.currentContent
            }

            if (program == null) {
                return
            }

            if (info.mediaType == MEDIA_TYPE.RECORDING) {
                // Tell the series recording list to close
                val intent = Intent("com.symerex.mobiconnect.CLOSE_SERIES_RECORDING_LIST")
                // Sent only for recordings.
                LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
            }

            val data = program
            // Posted to the main looper, so navigation runs after the current call has returned.
            Handler(Looper.getMainLooper()).post {
                DetailsNavigator.openDetails(activity, data, null, null, null)
            }
        }
    }

    /**
     * Hides the controls, returns the layout to its non-full-screen state, reports start and end
     * progress in seconds to the layout, and sets the mode to IDLE.
     */
    fun stopPlayback() {
        if (playbackMode == PlaybackMode.INLINE) {
            inlineControls!!.stopEqualizer()
        }

        if (controlsView != null) {
            controlsView!!.visibility = View.GONE
        }

        AppUtils.setFullscreen(window, true)

        (playbackLayout as PlaybackLayoutController).applyFullscreen(false)

        // Stays -1 when there is no presenter; otherwise a position of 90500 ms is reported as 90.
        var startTime = -1L
        var stopTime = -1L

        val presenter = controlsPresenter
        if (presenter != null) {
            // get the startTime for progress
            startTime = presenter.mediaController.playbackState.position / 1000
        }

        val endPresenter = controlsPresenter
        if (endPresenter != null) {
            // get the stopTime for progress
            stopTime = endPresenter.duration / 1000
        }

        val layout = playbackLayout as PlaybackLayoutController
        val owner = layout.playbackFragment
        // The owner's mode is read while it is still set, since IDLE is assigned only at the end;
        // moving that assignment earlier would skip the restore and animation below.
        if ((if (owner != null) owner.playbackMode else PlaybackMode.IDLE) == PlaybackMode.FULL_SCREEN) {
            layout.restorePlayerView()
            if (AppManager.isHandset()) {
                layout.slideInPlayer()
            } else if (layout.detailsRecyclerView != null) {
                layout.animateToInline()
            }
        }
        // Receives -1 for both values when no presenter existed.
        layout.progressListener.onProgress(startTime, stopTime)

        // From here on, isPlaybackVisible reports false and the system UI listener no longer
        // schedules restores.
        playbackMode = PlaybackMode.IDLE
    }

    override fun cancelHideControls() {
        // Removes only the pending hide; the controls keep their current visibility.
        handler.removeCallbacks(hideControlsRunnable)
    }

    fun cancelPoll() {
        // Unsubscribes only if still active, then always drops the reference so a new delay can be
        // started.
        if (pollSubscription != null && !pollSubscription!!.isUnsubscribed) {
            pollSubscription!!.unsubscribe()
        }

        pollSubscription = null
    }

    fun onHomeNetworkChanged(inHome: Boolean) {
        val info = sessionInfo
        // Nothing is interrupted without a current content item.
        val content: ContentData? = if (info != null) info.currentContent else null

        // Interrupts only active playback of content that the out-of-home filter does not let
        // play (recordings included).
        if (!inHome
            && playbackMode != PlaybackMode.IDLE
            && content != null
            && !ReceiverOwner.outOfHomeWithRecordings.matches(content)
        ) {
            // interrupt with Out of Home content using black list
            val stats = EventLogger.getInstance().mediaStats
            // Marks the end of playback as a system interruption for the media stats.
            stats.VideoEndReason = "SYSTEM_INTERRUPT"
            stats.VideoEndReasonDetail = "outofhome_restrictions"
            pauseSession()

            val builder = AlertBuilder()
            builder.titleId = R.string.out_of_home_alert_title
            builder.messageId = R.string.out_of_home_alert_message
            // The alert carries the MED error code with number 22.
            val errorCode = ErrorCode("MED")
            errorCode.code = 22
            val alert = builder.setExtraTextRes(errorCode)
            // The alert cannot be cancelled; playback stops when it is dismissed.
            alert.setCancelable(false)
            alert.dismissListener = DialogInterface.OnDismissListener { stopPlayback() }
            alert.show(activity)
        }
    }

    /**
     * Throws if there is no session model; does nothing if it has no current content.
     */
    fun restartCurrentProgram() {
        val content = sessionInfo!!.currentContent

        // Every new program goes through the playback checks. It stays paused until the check
        // decides between seeking and stopping.
        if (content != null) {
            controlsPresenter!!.pausePlayback()

            // The checker's completion is mapped to true, so canPlay comes from completion and any
            // failure goes to the error handler.
            PlaybackChecker().checkPlayback(activity, PlaybackRequest(content), true)
                .toSingleDefault(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { canPlay ->
                        if (canPlay) {
                            val holder = sessionHolder
                            // Content with catch-up or start-over is sought to position 0, the
                            // start of the program; other content simply plays.
                            if (PlaybackHelper.hasCatchupOrStartover(content, if (holder != null) holder.session else null)) {
                                mediaController!!.transportControls.seekTo(0L)
                            } else {
                                mediaController!!.transportControls.play()
                            }
                        } else {
                            // Content that is not allowed to play is stopped.
                            pauseSession()
                            stopPlayback()
                        }
                    }, { error ->
                        pauseSession()
                        stopPlayback()
                    })
        }
    }

    /**
     * Enabling needs a presenter; without one, or when disabled, both listeners are removed, so
     * taps on the areas fall through.
     */
    fun setTapAreasEnabled(enabled: Boolean) {
        if (enabled && controlsPresenter != null) {
            rewindTapArea!!.setOnTouchListener { view, event ->
                rewindDetector!!.onTouchEvent(event)
            }

            fastForwardTapArea!!.setOnTouchListener { view, event ->
                fastForwardDetector!!.onTouchEvent(event)
            }
        } else {
            fastForwardTapArea!!.setOnTouchListener(null)
            rewindTapArea!!.setOnTouchListener(null)
        }
    }

    fun setControlsVisibility(visible: Boolean, animate: Boolean) {
        // The view change is posted only when the requested state differs from controlsVisible.
        if (visible != controlsVisible) {
            controlsVisible = visible

            handler.post { setControlsVisible(animate, visible) }
        }

        if (visible) {
            // Showing always reschedules the 8-second hide, even when the controls were already
            // visible.
            scheduleHideControls(8000)
        }
    }

    fun scheduleHideControls(millis: Int) {
        // Any earlier hide is cancelled, so only the last schedule counts.
        cancelHideControls()

        // Only controls flagged visible are scheduled to hide.
        if (controlsView != null && controlsVisible) {
            handler.postDelayed(hideControlsRunnable, millis.toLong())
        }
    }

    /**
     * Runs 15 seconds after buffering began if no other state arrived; it stops playback and shows
     * a network alert with error NET 1.
     */
    fun onBufferingTimeout(value: Long?) {
        EventLogger.getInstance().log(TAG, LogLevel.DEBUG, "Buffering timeout occured")
        pauseSession()
        stopPlayback()

        EventLogger.getInstance().log(TAG, LogLevel.DEBUG, "Showing network error Alert")
        val errorCode = ErrorCode("NET")
        errorCode.code = 1
        val errorCodeText = errorCode.build()
        val alert = ErrorAlertBuilder(ErrorType.NETWORK_ERROR)
        alert.titleId = R.string.network_timeout_error_title
        alert.messageId = R.string.network_timeout_error_message
        alert.setExtraText(errorCodeText).show(activity)
    }

    private fun showSessionErrorLessSevereAlert(state: PlaybackStateCompat) {
        // An empty error message shows nothing and is not logged.
        if (Texts.isEmpty(state.errorMessage)) {
            return
        }

        val message = state.errorMessage.toString()
        EventLogger.getInstance().log(
            TAG,
            LogLevel.ERROR,
            "could not play content due to error: {}",
            message
        )

        // Don't show alerts if our view is detached
        if (isDetached) {
            return
        }

        val extras = state.extras
        // Missing extras give an error code of 0 and an empty diagnostic code.
        val alert = PlaybackHelper.buildErrorAlert(
            message,
            if (extras != null) extras.getLong("ERRORCODE") else 0L,
            if (extras != null) extras.getString("DIAGNOSTIC_CODE") else "",
            false
        )

        // Closing the alert starts the recovery in onErrorAlertClosed.
        alert.dismissListener2 = ErrorAlert.ErrorDismissListener { type -> onErrorAlertClosed(type) }
        alert.show(activity)
    }

    fun setControlsVisible(isAnimated: Boolean, visible: Boolean) {
        if (isAnimated) {
            // The direction comes from controlsVisible, not from the visible argument.
            controlsView!!.startAnimation(if (controlsVisible) fadeInAnimation else fadeOutAnimation)
        } else {
            // Hidden controls get their per-button visibilities applied now, from what the
            // presenter allows.
            controlsView!!.visibility = if (controlsVisible) View.VISIBLE else View.GONE

            if (!visible && controlsPresenter != null) {
                controlsView!!.applyControlVisibilities(
                    controlsPresenter!!.canPause(),
                    controlsPresenter!!.canRewind(), controlsPresenter!!.canFastForward()
                )
            }
        }
    }

    fun onBufferingDelay(tick: Long?) {
        // Fires one second after buffering began, so short stalls show no spinner.
        showBuffering(true)
    }

    fun onErrorAlertClosed(type: ErrorType?) {
        // The container is emptied and recovery runs 100 ms later on the main handler.
        videoContainer!!.removeAllViews()
        handler.postDelayed(ErrorRecoveryRunnable(this), 100L)
    }

    /**
     * Continues a live recording with what airs next: a null result stops playback, otherwise the
     * next program plays with an offset.
     */
    fun onRecordingTimes(recording: Recording?, result: Pair<*, *>?) {
        if (result == null) {
            stopPlayback()
            return
        }

        val program = result.first as ProgramData
        val times = result.second as Recording
        // The start offset is the end of the playing recording minus the start of the returned
        // one, floored at 0; e.g. an end at 5,400,000 ms and a start at 3,600,000 ms give
        // 1,800,000 ms.
        val offsetDurationMs = Math.max(
            0L,
            RecordingUtils.instance.getRecordingTimeRange(recording!!).end - RecordingUtils.instance.getRecordingTimeRange(times).start
        )
        val content = ContentUtils.programToContentData(program)
        val request = PlaybackRequest(content)
        request.startOffset = offsetDurationMs
        request.resumable = true
        val source = playbackSource
        val uri: Uri
        try {
            // If no URI can be built, it is logged and nothing else happens; playback is neither
            // started nor stopped.
            uri = ReceiverOwner.createPlaybackUri(request)
        } catch (e: IllegalArgumentException) {
            EventLogger.getInstance().log(
                TAG, LogLevel.ERROR, "exception in getting uri to startPlayback: {}", e
            )
            return
        }
        // request.resumable is set to true a few lines above, so this branch always runs.
        if (request.resumable) {
            isLive = true
        }
        // The captured source is reused with the new URI.
        play(uri, source)
    }

    fun onRecordingLookupFailed(error: Throwable?) {
        stopPlayback()
    }

    fun play(uri: Uri?, source: PlaybackSource?) {
        val logger = EventLogger.getInstance()
        val event = ViewedScreenEvent("Media Player")
        // Reports a "Media Player" screen view on every play call.
        logger.events.screenViews.onNext(event)

        // remember if a live stream was requested
        val mediaType = if (uri != null) uri.getQueryParameter("mediaType") else null
        // isLive is only ever set to true in this class, so it stays true after one live request.
        if ((if (mediaType != null) MEDIA_TYPE.valueOf(mediaType) else null) == MEDIA_TYPE.LIVE) {
            isLive = true
        }

        EventLogger.getInstance().log(TAG, LogLevel.INFO, "play URI == {}", uri)

        // start in the inline or the full screen view
        if (FeatureFlags.enableInlinePlayer) {
            // With inline enabled playback starts inline; otherwise the controls are hidden and
            // the player goes full screen.
            switchToInline()
        } else {
            setControlsVisibility(false, false)
            switchToFullScreen()
        }

        // keep a reference to the media uri and source
        mediaUri = uri
        // Stored before starting so onStart, onStop and the error and start-over paths can replay
        // or rewrite them.
        playbackSource = source

        // start playing
        sessionHolder!!.session.authorizeAndStart(uri, source)
    }

    /** Starts playback for the host layout, with its session listener attached to the session. */
    fun startPlayback(uri: Uri, options: PlaybackSource) {
        // The host's listener is added only once, however many times playback starts.
        val listener = sessionListener
        val session = sessionHolder!!.session
        if (listener != null && !session.callbacks.contains(listener)) {
            session.callbacks.add(listener)
        }
        play(uri, options)
    }

    /** The model of the session this fragment plays, or null before the session exists. */
    fun getPlaybackSession(): SessionInfo? = sessionHolder?.session?.sessionModel

    /** Playback is visible while the fragment shows it inline or in full screen. */
    fun isPlaybackVisible(): Boolean = playbackMode != PlaybackMode.IDLE

    /**
     * Moves the fragment's container out of its current parent into the full-screen container and
     * removes the padding of the main layout.
     */
    fun switchToFullScreen() {
        (playbackLayout as PlaybackLayoutController).let {
            // stash the playback view and move it into the full screen layout
            it.fragmentContainerParent.removeView(it.fragmentContainer)

            // The full-screen container is emptied before the fragment container is added.
            it.fullScreenContainer.visibility = View.VISIBLE
            it.fullScreenContainer.removeAllViews()
            // Guards against adding a view to the container that already holds it.
            if (it.fragmentContainer.parent !== it.fullScreenContainer) {
                it.fullScreenContainer.addView(it.fragmentContainer)
            }
            it.mainLayout.setPadding(0, 0, 0, 0)
        }
        (playbackLayout as PlaybackLayoutController).applyFullscreen(AppManager.isHandset())

        // Applies the window setting used for full screen and the opposite of the one stopPlayback
        // applies.
        AppUtils.setFullscreen(window, false)

        // Set before the rotation and fade steps, so they run with the mode already full screen.
        playbackMode = PlaybackMode.FULL_SCREEN

        (playbackLayout as PlaybackLayoutController).let {
            if (AppManager.isHandset()) {
                // Handsets unlock orientation and turn to landscape only when the display is at 0
                // or 180 degrees.
                // rotate to landscape when the device is held upright
                val rotation = it.activity.windowManager.defaultDisplay.rotation
                // Only rotations 0 and 180 trigger the full-screen orientation change; a device
                // already on its side is left alone.
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                    it.applyFullscreen(true)
                }
            }

            // fade out the minimized controls view
            if (it.detailsRecyclerView != null) {
                if (AppManager.isHandset()) {
                    // Handsets fade the details list out over 250 ms, and the listener takes over
                    // when the fade ends.
                    val animator: ValueAnimator = ObjectAnimator.ofFloat(it.detailsRecyclerView, "alpha", 1.0f, 0.0f)
                    animator.duration = 250L
                    animator.addListener(ControlsFadeOutListener(it))
                    animator.start()
                } else {
                    // Other devices hide the list at once.
                    it.detailsRecyclerView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Restores the player into the normal layout, sliding it in on handsets and animating it on
     * other devices, then marks the mode INLINE.
     */
    fun switchToInline() {
        (playbackLayout as PlaybackLayoutController).let {
            it.restorePlayerView()

            if (AppManager.isHandset()) {
                it.slideInPlayer()
            } else {
                it.animateToInline()
            }
        }

        (playbackLayout as PlaybackLayoutController).applyFullscreen(false)
        playbackMode = PlaybackMode.INLINE
    }

    fun pauseSession() {
        // With a presenter, playback stops now and any deferred stop is cleared; without one, the
        // stop is deferred until onTrackList.
        if (controlsPresenter != null) {
            controlsPresenter!!.stopPlayback()
            deferredStop = false
        } else {
            deferredStop = true
        }
    }

    /**
     * Does nothing until MediaSessionManager has a playback session, and throws if sessionInfo is
     * missing.
     */
    fun setupControls() {
        if (MediaSessionManager.getInstance().getPlaybackSession() == null) {
            return
        }

        // Switch controls depending on the mode
        if (playbackMode == PlaybackMode.INLINE) {
            // Inline mode shows the inline controls and starts the equalizer animation on them.
            controlsView = inlineControls

            controlsView!!.visibility = View.VISIBLE
            fullScreenControls!!.visibility = View.GONE

            // set animation to the equalizer when playback starts in inline view
            val inline = inlineControls!!
            inline.equalizerView.visibility = View.VISIBLE
            inline.equalizerView.setBackgroundResource(R.drawable.equalizer)
            val animation = inline.equalizerView.background as AnimationDrawable
            inline.equalizerAnimation = animation
            animation.start()
        } else {
            // Full screen hides the inline controls and stops their equalizer.
            controlsView = fullScreenControls

            inlineControls!!.visibility = View.GONE
            inlineControls!!.stopEqualizer()

            // The full-screen touch layer uses a detector with no double-tap action, so only
            // single taps act there and toggle the controls.
            val detector = GestureDetector(
                activity,
                object : PlaybackGestureListener() {
                    override fun onDoubleTapAction() {}
                })

            touchLayer!!.setOnTouchListener { view, event ->
                detector.onTouchEvent(event)
            }
        }

        // The old presenter is detached before a new one is made, so only one is attached to the
        // controls.
        if (controlsPresenter != null) {
            controlsPresenter!!.detach()
            controlsPresenter = null
        }

        /* create view presenters (controllers) and listeners */
        val controller = MediaSessionManager.getInstance().mediaController

        // External URLs, dailymotion content (case-insensitive), VEVO content (exact match) and
        // everything else each get their own presenter type.
        controlsPresenter = if (sessionInfo!!.mediaType == MEDIA_TYPE.EXTERNAL_URL) {
            ExternalUrlPlaybackPresenter(activity!!, controlsView!!, controller)
        } else {
            val vodData = sessionInfo!!.currentContent.vod
            if (vodData != null && "dailymotion".equals(vodData.media_class, ignoreCase = true)) {
                DailymotionPlaybackPresenter(activity!!, controlsView!!, controller)
            } else if (vodData != null && MEDIA_CLASS.VEVO.text == vodData.media_class) {
                VevoPlaybackPresenter(activity!!, controlsView!!, controller)
            } else {
                PlaybackPresenter(activity!!, controlsView!!, controller)
            }
        }

        // Listener, record button, presenter, audio model and track presenter are all set before
        // the presenter is attached.
        val controls = controlsView!!
        controls.playbackControlsListener = this
        controls.recordButtonPresenter = RecordButtonPresenter(recordingStatus, activity)
        controls.setMediaController(controlsPresenter!!)
        controls.audioModel = audioModel!!
        controls.audioTrackPresenter = (
            AudioTrackPresenter(
                (AppManager.appComponent as AppComponent.RestClientComponent).getClientConfig(),
                (AppManager.appComponent as AppComponent.RestClientComponent).getClientDictionary()
            )
        )

        // One listener serves both fade animations.
        val listener = ControlsFragmentListener(this)
        fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in)
        fadeInAnimation!!.setAnimationListener(listener)
        fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out)
        fadeOutAnimation!!.setAnimationListener(listener)

        // Attached last, after the view is fully wired.
        controlsPresenter!!.attach()
    }

    fun showBuffering(busy: Boolean) {
        // The spinner shows exactly while busy.
        mediaBufferingSpinner!!.visibility = if (busy) View.VISIBLE else View.GONE

        // disable the seek tap areas during buffering
        setTapAreasEnabled(!busy)

        if (controlsView != null) {
            // Play, rewind and forward are hidden or disabled during buffering.
            controlsView!!.setPlayBtnVisibility(!busy)
            controlsView!!.setRewindBtnEnabled(!busy)
            controlsView!!.setForwardBtnEnabled(!busy)
        }

        if (busy) {
            // A repeated busy call moves the stall start forward. A stall from 1000 to 3500 ms
            // adds 2500 to bufferingDurations, after which -1 marks no open stall.
            mediaStats!!.lastStallTime = System.currentTimeMillis()
        } else if (mediaStats!!.lastStallTime != -1L) {
            mediaStats!!.bufferingDurations.add(System.currentTimeMillis() - mediaStats!!.lastStallTime)
            mediaStats!!.lastStallTime = -1L
        }
    }

    /**
     * Implemented by the host layout.
     */
    interface PlaybackViewController {
        fun closePlayer(): Boolean
    }

    /**
     * IDLE means nothing is shown; stopPlayback sets it, and play sets INLINE or FULL_SCREEN.
     */
    enum class PlaybackMode {
        /**
         * No playback shown
         */
        IDLE,

        /**
         * Fragment showing in inline mode (not fullscreen)
         */
        INLINE,

        /**
         * Fragment showing in full screen mode
         */
        FULL_SCREEN
    }

    /**
     * The listener registered on the current session through playerListener; it shows blackout
     * toasts and the media-stats text.
     */
    class MobilePlaybackFragmentPlaybackCallback(private val fragment: MobilePlaybackFragment) :
        PlaybackSession.PlaybackCallback {

        override fun onChannelPlayback(blackout: BlackoutInfo?, mediaSessionType: MediaSessionType?, partial: Boolean) {
            // A partial blackout shows a toast with error MED 18 and 7L as its duration.
            if (partial) {
                val activity = fragment.activity
                val message = StringProvider.getInstance().getString(R.string.partial_blackout_media_control)
                val errorCode = ErrorCode("MED")
                errorCode.code = 18
                ToastHelper.showForDuration(activity!!, message, 7L, errorCode)
            }

            // The controls refresh their enabled state on every channel playback event.
            if (fragment.controlsView != null) {
                fragment.controlsView!!.updateControlsEnabled()
            }
        }

        override fun onPlayerEvent(bitrate: PlaybackStats?) {
            // Stats text is built only when the preference override is true.
            val showMediaStats = AppConfigOverrides.getBooleanOverride(R.string.pref_show_media_stats)
            if (showMediaStats != null && showMediaStats) {
                val statsText = StringBuilder()
                if (bitrate != null) {
                    statsText.append("Avg.BR: " + bitrate.formatBitrate() + "\n")
                }
                if (bitrate != null) {
                    statsText.append(bitrate.networkLabel)
                }
                val text = statsText.toString()

                // Written only while the activity is alive and the fragment is visible.
                if (fragment.activity != null && !fragment.activity!!.isDestroyed && fragment.isVisible) {
                    fragment.mediaStatsView!!.text = text
                }
            }
        }

        /**
         * Every other event goes straight to SessionNotifier with this callback as source.
         */
        override fun onError2(error: PlayerError?, event: PlaybackStats?) = SessionNotifier.notifyError(this, error, event)
        override fun onTrackList(tracks: MutableList<AudioTrackKey>?, selected: AudioTrackKey?) = SessionNotifier.notifyPlaylist(this, tracks, selected)
        override fun onDataReceived(data: ByteArray?) = SessionNotifier.notifyArtwork(this, data)
        override fun onPrepared() = SessionNotifier.notifyReady(this)
        override fun onBuffering() = SessionNotifier.notifyBuffering(this)
        override fun onPlaybackComplete() = SessionNotifier.notifyCompleted(this)
        override fun onResumed() = SessionNotifier.notifyPlaying(this)
        override fun onPlaybackPositionUpdate(position: Long) = SessionNotifier.notifySeek(this, position)
        override fun onStopped() = SessionNotifier.notifyStopped(this)
        override fun onPaused() = SessionNotifier.notifyPaused(this)
    }

    /**
     * Base for the tap detectors: double taps run onDoubleTapAction, and single taps toggle the
     * controls.
     */
    abstract inner class PlaybackGestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onDoubleTap(e: MotionEvent): Boolean {
            onDoubleTapAction()
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // The controls open only in full screen while they are hidden and media is neither
            // stopped nor buffering; otherwise, if they are visible, they fade out.
            val viewVisible =
                controlsView != null && controlsView!!.visibility == View.VISIBLE
            val winFullScreen = playbackMode == PlaybackMode.FULL_SCREEN
            val mediaPlaying =
                mediaController!!.playbackState.state != PlaybackStateCompat.STATE_STOPPED &&
                        mediaController!!.playbackState.state != PlaybackStateCompat.STATE_BUFFERING

            if (!viewVisible && mediaPlaying && winFullScreen) {
                // show the controls, and tell the user if pausing is not allowed
                setControlsVisibility(true, false)

                // Showing the controls on non-pausable content also shows a toast with error MED
                // 21.
                if (!controlsPresenter!!.canPause()) {
                    val applicationContext = activity!!.applicationContext
                    val message = (AppManager.appComponent as AppComponent.RestClientComponent).getClientDictionary()
                        .getString(R.string.playback_control_pause_not_allowed_msg)
                    val errorCode = ErrorCode("MED")
                    errorCode.code = 21
                    ToastHelper.showToast(applicationContext, message, ToastHelper.Duration.SHORT, false, errorCode)
                }
            } else if (viewVisible) {
                setControlsVisibility(false, true)
            }

            return true
        }

        abstract fun onDoubleTapAction()

        /**
         * Returning true for the down event makes the touch listener claim the gesture, so the
         * detector keeps getting the events it needs to see taps.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }
    }

    /**
     * Double tap on the left area: seeks back if the presenter allows it, shows a toast if not,
     * and does nothing while playback is blocked.
     */
    inner class PlaybackGestureListenerRewind : PlaybackGestureListener() {

        override fun onDoubleTapAction() {
            if (!controlsPresenter!!.canRewind()) {
                showSeekNotAllowed(this@MobilePlaybackFragment, true)
            } else if (controlsView != null && !isPlaybackBlocked) {
                controlsView!!.seekBackward()
                onControlsInteraction()
                // With controls hidden or the seek bar dragged, only the rewind button is shown
                // briefly.
                if (controlsView!!.visibility != View.VISIBLE || controlsView!!.isSeekBarDragging()) {
                    showSeekButtons(this@MobilePlaybackFragment, true)
                }
            }
        }
    }

    /**
     * Mirrors the rewind listener for the right area, with seekForward and the forward button.
     */
    inner class PlaybackGestureListenerForward : PlaybackGestureListener() {

        override fun onDoubleTapAction() {
            if (!controlsPresenter!!.canFastForward()) {
                showSeekNotAllowed(this@MobilePlaybackFragment, false)
            } else if (controlsView != null && !isPlaybackBlocked) {
                controlsView!!.seekForward()
                onControlsInteraction()
                if (controlsView!!.visibility != View.VISIBLE || controlsView!!.isSeekBarDragging()) {
                    showSeekButtons(this@MobilePlaybackFragment, false)
                }
            }
        }
    }

    /**
     * Companion helpers called from the gesture listeners and from the timer subscriptions.
     */
    companion object {
        @JvmField
        val TAG: String = MobilePlaybackFragment::class.java.simpleName

        /**
         * Shows only the button for the side that was tapped, hiding the seek bar, header and play
         * button, and hides everything again after two seconds.
         */
        @JvmStatic
        fun showSeekButtons(fragment: MobilePlaybackFragment, leftButton: Boolean) {
            if (!fragment.isPlaybackBlocked) {
                val controls = fragment.controlsView!!
                controls.setSeekBarVisibility(false)
                controls.playBackHeaderView.visibility = View.GONE
                controls.playPauseBtn.visibility = View.INVISIBLE
                controls.forwardBtn.visibility = if (leftButton) View.INVISIBLE else View.VISIBLE
                controls.rewindBtn.visibility = if (leftButton) View.VISIBLE else View.INVISIBLE

                // Sets the flag directly and posts a non-animated show, bypassing
                // setControlsVisibility and its 8-second hide.
                if (!fragment.controlsVisible) {
                    fragment.controlsVisible = true

                    fragment.handler.post { fragment.setControlsVisible(false, true) }
                }

                fragment.scheduleHideControls(2000)
            }
        }

        @JvmStatic
        fun logPollError(error: Throwable) {
            // Logs the error from the spinner delay timer.
            EventLogger.getInstance().log(TAG, LogLevel.ERROR, error.message)
        }

        @JvmStatic
        fun logRetryError(error: Throwable) {
            // Logs the error from the buffering timeout timer.
            EventLogger.getInstance().log(TAG, LogLevel.ERROR, error.message)
        }

        @JvmStatic
        fun showSeekNotAllowed(fragment: MobilePlaybackFragment, rewindNotAllowed: Boolean) {
            val message = if (rewindNotAllowed) {
                StringProvider.getInstance().getString(R.string.playback_control_rw_not_allowed_msg)
            } else {
                StringProvider.getInstance().getString(R.string.playback_control_ff_not_allowed_msg)
            }
            // Rewind refusals carry MED 19 and fast-forward refusals MED 20.
            val code = if (rewindNotAllowed) 19 else 20
            val activity = fragment.activity
            val errorCode = ErrorCode("MED")
            errorCode.code = code
            ToastHelper.showToast(activity!!, message, ToastHelper.Duration.SHORT, false, errorCode)
        }
    }
}
