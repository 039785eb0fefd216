/*
 * Runs one playback session: it turns a playback URI into a request, fetches the full session
 * model and artwork off the main thread, runs playback checks, builds the matching player inside a
 * container view, and publishes state and metadata through a media session. authorizeAndStart is
 * the entry point and must run on the main thread. For a live channel on TV it starts playback
 * from a locally built model first and fetches the full model afterwards; every other request
 * fetches first and then starts. The steps share mutable fields (currentRequest, sessionModel,
 * player, the state machine), and each asynchronous result is checked against them so stale work
 * is dropped. Player events fan out to all registered callbacks, and a blackout controller tracks
 * channel blackout windows and overlays the video.
 */
package app.media.session;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.util.TimingLogger;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.core.media.blackout.BlackoutOverlayView;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_CLASS;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.core.media.session.State;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.mediaengine.PlayerState;
import com.symerex.client.mediaengine.VideoView;
import com.symerex.client.mediaengine.ViewMode;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.visualseek.MobiVisualSeek;
import com.symerex.visualseek.MobiVisualSeekProvider;

import app.analytics.RemoteLogHub;
import app.base.AppServices;
import app.base.R;
import app.blackout.BlackoutController;
import app.blackout.BlackoutPolicyProvider;
import app.blackout.BlackoutRangeChecker;
import app.captions.PlaybackAlerts;
import app.content.AppUtils;
import app.content.util.ContentUtils;
import app.deeplink2.DeepLinkUrls;
import app.di.PlayerFactoryHolder;
import d.a.a.a.b.epg.ChannelItem;
import d.a.a.a.b.epg.EpgDaoImpl;
import d.a.a.a.b.epg.EpgManager;
import d.a.a.a.b.epg.ProgramItem;
import app.media.stats.MediaStats2;
import app.player.PlayerListener;
import app.player.live.LivePlayback;
import app.player.live.ExternalUrlPlayer;
import app.player.live.RecordingPlayer;
import app.player.live.VodPlayer;
import app.player.policy.ImageSource;
import app.playback.checks.PlaybackChecker;
import app.playback.checks.rules.AppVersionCheck;
import app.playback.checks.rules.LocationCheck;
import app.playback.checks.rules.MediaSupportCheck;
import app.playback.checks.rules.NetworkCheck;
import app.playback.resolution.PlayerBase;
import app.playback.resolution.dailymotion.DailymotionPlayer;
import app.playback.session.PlaybackSessionModel;
import app.playback.session.PlaybackSessionProvider;
import app.playback.vevo.VevoPlayback;
import app.recording.RecordingPrograms;
import app.seek.NetworkThumbnailSeek;
import app.seek.StaticThumbnailSeek;
import app.seek.TimeSource;
import app.subscribe.TimeUtil;
import app.track.model.AudioTrackKey;
import app.track.model.StringUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Completable;
import rx.Emitter;
import rx.Observable;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Manages the life-cycle of a playback session.
 * This class keeps track of:
 * 1. {@link PlaybackSessionModel} fetched from server.
 * 2. {@link MediaSessionCompat} controls external player status and user input
 * 3. {@link VideoView} UI component
 * 4. {@link PlayerBase} player impl
 */
public final class PlaybackSession {

    /**
     * The listeners created for the pending request
     * will be detached after the new playback has started
     */
    public CallbackForwarder pendingListener;
    /**
     * The most recent request parsed by authorizeAndStart; fetch results and restarts that no
     * longer match it are discarded.
     */
    public PlaybackRequest currentRequest;
    /**
     * The model being played or about to be played. The TV live shortcut sets it before any fetch,
     * and loadSession replaces it when a fetch finishes, unless another model has taken over in
     * the meantime.
     */
    public PlaybackSessionModel sessionModel;
    /**
     * The player built by startPlayback; it is replaced on every new start, and the previous
     * instance has its listeners cleared first.
     */
    public PlayerBase player;
    /**
     * The pending session-model fetch. loadSession unsubscribes it before starting a new one, so
     * only the latest fetch can deliver a result.
     */
    public Subscription sessionSubscription;
    /**
     * The pending playback-check chain from startPlayback; its completion handler clears it when
     * the state has moved on.
     */
    public Subscription authSubscription;
    /**
     * Receivers of dispatched events. A concurrent queue has a weakly consistent iterator, so a
     * callback such as CallbackForwarder can remove itself while the dispatcher is still looping.
     */
    public final Queue<PlaybackCallback> callbacks = new ConcurrentLinkedQueue<>();
    // forwards every call to all registered callbacks
    public final PlaybackCallback callbackDispatcher;
    /**
     * Options of the current request; authorizeAndStart replaces a null argument with defaults, so
     * it is never null after a request.
     */
    public PlaybackOptions playbackOptions;
    public long startPosition;
    /**
     * Once true, authorizeAndStart refuses new requests and a fetch that completes later is
     * ignored.
     */
    public boolean released;
    /**
     * Shared error sink for the fetch, the check chain and the player start and stop
     * subscriptions. When a player exists it is stopped first, and the state machine hears the
     * error only after that stop has ended.
     */
    public final Action1<Throwable> errorHandler = new Action1<Throwable>() {
        @Override
        public void call(final Throwable throwable) {
            RemoteLogHub.getInstance().log("MediaSession", LogLevel.WARN, "Got error {} current player {}", throwable, player);
            if (throwable != null) {
                throwable.printStackTrace();
            }
            // Reads the field once, so a later player swap does not change which player is stopped
            // here.
            PlayerBase current = player;
            if (current != null) {
                // doAfterTerminate fires after both completion and error of the stop, so the state
                // machine gets the error whichever way the stop ends.
                stopPlayer(current).doAfterTerminate(new Action0() {
                    @Override
                    public void call() {
                        stateMachine.onError(throwable);
                    }
                }).subscribe();
            } else {
                stateMachine.onError(throwable);
            }
            // Runs immediately and does not wait for the player stop to finish.
            blackoutController.stopBlackoutTimer();
        }
    };
    /**
     * Starts as PLAY; switchToLive saves the outgoing player's state here before it issues the
     * live request.
     */
    public PlayerState playerState;
    public FrameLayout playerContainer;
    public final MediaSessionType sessionType;
    /**
     * Held weakly so the session does not keep the activity alive; each flow reads it and quits
     * when it has been cleared.
     */
    public final WeakReference<Activity> activityRef;
    public final MediaSessionCompat mediaSession;
    public final PlayerCallback sessionHelper;
    public final MediaControllerCompat mediaController;
    public final PositionUpdater controllerCallback;
    public final SessionStateManager stateMachine;
    public BlackoutController blackoutController;
    public final TimeshiftCalculator channelTracker;
    public final Playable playbackSource;

    /**
     * The construction order matters: callbackDispatcher must exist before PlayerCallback and
     * PositionUpdater receive it, and the controller is created from the session after the flags
     * are set. The media-session callback runs on the main looper, which keeps transport commands
     * on the same thread as authorizeAndStart.
     */
    public PlaybackSession(final Activity activity, final FrameLayout playerContainer, final String tag, MediaSessionType sessionType, Playable source) {
        super();
        // The handler loops over the live callbacks queue on each call, so callbacks added or
        // removed later still take part.
        this.callbackDispatcher = ((PlaybackCallback) Proxy.newProxyInstance(PlaybackSession.class.getClassLoader(), new Class[]{PlaybackCallback.class}, new InvocationHandler() {
            @Override
            public Object invoke(final Object obj, final Method method, final Object[] args) throws Throwable {
                Iterator<PlaybackCallback> iterator = PlaybackSession.this.callbacks.iterator();
                while(iterator.hasNext()) {
                    // An exception thrown by one callback escapes the loop, so callbacks later in
                    // the queue miss that event.
                    method.invoke(iterator.next(), args);
                }

                return null;
            }
        }));
        this.playbackOptions = new PlaybackOptions();
        this.startPosition = -1L;
        this.released = false;
        this.playerState = PlayerState.PLAY;
        this.playerContainer = playerContainer;
        this.sessionType = sessionType;
        this.activityRef = new WeakReference<Activity>(activity);
        Context appContext = activity.getApplicationContext();
        this.mediaSession = new MediaSessionCompat(appContext, tag);
        this.mediaSession.setSessionActivity(null);
        // Transport commands from outside the app reach MediaSessionCallback, which also gets the
        // playback source.
        this.mediaSession.setCallback(new MediaSessionCallback(this, source), new Handler(Looper.getMainLooper()));
        this.sessionHelper = new PlayerCallback(appContext, this, this.callbackDispatcher);
        // Declares that this session handles transport controls, so external controllers route
        // play and pause commands to the callback set above.
        this.mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        this.mediaController = new MediaControllerCompat(appContext, this.mediaSession);
        this.controllerCallback = new PositionUpdater(appContext, this, this.mediaController, this.callbackDispatcher);
        this.stateMachine = new SessionStateManager(this);
        // PositionUpdater is the first registered receiver, ahead of any CallbackForwarder added
        // per request.
        this.callbacks.add(this.controllerCallback);
        // The final flag is true only for the MAIN session type; the controller reads its clock
        // through BlackoutTimeSource and reports overlays through BlackoutOverlayListener.
        this.blackoutController = new BlackoutController(new BlackoutTimeSource(), new BlackoutOverlayListener(), new BlackoutPolicyProvider(), appContext, sessionType == MediaSessionType.MAIN);
        this.channelTracker = new TimeshiftCalculator(this);
        // Lets the blackout controller follow every playback state the session publishes through
        // its own controller.
        this.mediaController.registerCallback(this.blackoutController.getMediaControllerCallback(), null);
        this.playbackSource = source;
    }

    /**
     * Trick play is restricted while the published state offers no pause: live content without
     * timeshift, catch-up or start-over (see SessionStateManager). Before any state is published
     * nothing is restricted.
     */
    public boolean isPlaybackControlRestricted() {
        PlaybackStateCompat state = mediaController.getPlaybackState();
        return state != null && (state.getActions() & PlaybackStateCompat.ACTION_PAUSE) == 0;
    }

    /**
     * Reports a blackout when the controller already has one active, or when the current program
     * has not ended and the latest range check flagged it. With no range checker, only the active
     * flag counts. Before any check has finished, the channel's blackout-enabled flag stands in
     * for the range result.
     */
    public boolean isBlackedOut() {
        BlackoutController ctrl = this.blackoutController;
        long now = ctrl.getSession().getCurrentTime();
        BlackoutRangeChecker checker = ctrl.getRangeChecker();
        boolean blackoutInRange;
        if (checker != null) {
            Pair<ProgramItem, Boolean> lastCheck = checker.getLatestProgram();
            if (lastCheck == null) {
                blackoutInRange = AppUtils.isBlackoutEnabled(checker.getChannel());
            } else {
                ProgramData program = lastCheck.getFirst().program;
                // The cached answer is trusted only while the current position lies inside the
                // program it was computed for.
                if (ContentUtils.isInRange(now, program.start_time, program.end_time)) {
                    blackoutInRange = lastCheck.getSecond();
                } else {
                    // Once the position has left that program, a new check is started, but this
                    // call still returns the previous answer because the check completes later.
                    RemoteLogHub.getInstance().log("BlackoutRangeChecker", "Scheduling a new range check because program has changed...");
                    checker.check();
                    blackoutInRange = lastCheck.getSecond();
                }
            }
        } else {
            blackoutInRange = false;
        }
        // The && binds tighter than ||, so an active blackout wins regardless of the program-end
        // test.
        return ctrl.getBlackoutActive() || ctrl.isBeforeProgramEnd() && blackoutInRange;
    }

    public MediaSessionCompat.Token getSessionToken() {
        return this.mediaSession.getSessionToken();
    }

    /**
     * Lists the current media player's track names, each preceded by a newline; for example, names
     * en and fr give "\nen\nfr". It returns "{}" when there is no player, no media player, or no
     * names.
     */
    public String getPlayerInfo() {
        PlayerBase current = this.player;
        if(current != null) {
            PlayerListener mediaPlayer = current.mediaPlayer;
            String[] info = mediaPlayer != null ? mediaPlayer.getTrackNames() : new String[0];
            if(info != null && info.length != 0) {
                StringBuilder builder = new StringBuilder();
                for (String key : info) {
                    builder.append('\n');
                    builder.append(key);
                }

                return builder.toString();
            }
        }

        return "{}";
    }

    /**
     * Derives options for restarting the same media: both media ids are kept, startNow and
     * reuseSession are on, and auto start, forced start, metadata update, initialized and enabled
     * are all off. startPlayback later copies reuseSession onto the player's released field.
     */
    public static PlaybackOptions buildOptions(final PlaybackSession session) {
        String mediaId = session.playbackOptions.mediaId;
        PlaybackOptions playbackOptions = new PlaybackOptions();
        playbackOptions.updateMetadata = false;
        playbackOptions.autoStart = false;
        playbackOptions.forceStart = false;
        playbackOptions.initialized = false;
        playbackOptions.enabled = false;
        playbackOptions.mediaId = mediaId;
        playbackOptions.alternateMediaId = session.playbackOptions.alternateMediaId;
        playbackOptions.startNow = true;
        playbackOptions.reuseSession = true;
        return playbackOptions;
    }

    /**
     * Returns true once a playback flow has been started, either the TV live shortcut or a fetch
     * followed by a start. It returns false when the session is released, the activity is gone, an
     * identical request is still in a transitional state, or a TV live channel is not in the local
     * channel list.
     */
    public boolean authorizeAndStart(Uri uri, PlaybackOptions options) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("must call authorizeAndStartPlaybackForUri from main thread");
        }
        ProgramData program = null;
        RemoteLogHub.getInstance().log("MediaSession", LogLevel.DEBUG, "authorizeAndStartPlaybackForUri: {}", uri);
        Activity activity = activityRef.get();
        if (!released && activity != null) {
            // isRequestInProgress already excludes STOPPED, so an identical request passes only
            // while the current one is PLAYING, in which case it is restarted; any other state
            // means it is still starting, so it is ignored.
            if (isRequestInProgress(uri)) {
                State state = stateMachine.getState();
                if (state != State.STOPPED && state != State.PLAYING) {
                    return false;
                }
            }
            // The forwarder belongs to the previous request and is detached before the new request
            // replaces it.
            if(pendingListener != null) {
                callbacks.remove(pendingListener);
                pendingListener = null;
            }
            // currentRequest is set before any asynchronous work, so results of earlier requests
            // fail their matches check from here on.
            final PlaybackRequest request = PlaybackRequest.fromUri(uri);
            currentRequest = request;
            if (options == null) {
                options = new PlaybackOptions();
            }
            playbackOptions = options;
            final TimingLogger logger = options.timingLogger;
            // Shortcut for TV: a live request whose parsed seekPosition is -1 is played from the
            // local channel list without waiting for the server model.
            if (AppManager.isTv() && request.mediaType == MEDIA_TYPE.LIVE && request.seekPosition == -1) {
                if (logger != null) {
                    logger.addSplit("parsed uri");
                }
                final Activity chkActivity = activityRef.get();
                if (chkActivity != null) {
                    ChannelItem channel =
                            AppManager.coreManager.getPlaybackManager().getChannelById(request.id);
                    if (channel != null) {
                        // A current program is looked up only for channels with a non-empty
                        // daiMediaClass; for others content.program stays null.
                        if (StringUtils.isNotEmpty(channel.daiMediaClass())) {
                            EpgManager epgMgr = AppManager.coreManager.getPlaybackManager();
                            String channelID = channel.id;
                            if (!StringUtils.isEmpty(channelID)) {
                                // Finds the program airing now on this channel in the local EPG
                                // database, using server time in seconds.
                                program = ((EpgDaoImpl) epgMgr.database)
                                        .queryProgram(channelID, TimeUtil.serverNowSeconds(), false);
                            }
                        }
                        PlaybackSessionModel nextSession = new PlaybackSessionModel();
                        nextSession.mediaType = MEDIA_TYPE.LIVE;
                        ContentData content = ContentUtils.channelToContentData(channel);
                        content.program = program;
                        nextSession.setContentList(Collections.singletonList(content));
                        // Publishing empty metadata clears the previous item's title and artwork
                        // until the fetched model supplies new values.
                        mediaSession.setMetadata(new MediaMetadataCompat.Builder().build());
                        sessionModel = nextSession;
                        // Playback starts from the local model; when the start completes,
                        // loadSession fetches the full model, and with no callback of its own the
                        // chain ends there.
                        startPlayback(logger, () -> loadSession(chkActivity, request, null));
                        return true;
                    }
                }
                // Reached when the activity is gone or the channel id is unknown locally.
                return false;
            }
            // A forwarder is attached for catch-up requests and whenever the options ask to keep
            // one; it later detaches itself in CallbackForwarder.
            if (playbackOptions.keepPendingListener || currentRequest.isCatchup) {
                CallbackForwarder forwarder = new CallbackForwarder();
                pendingListener = forwarder;
                callbacks.add(forwarder);
            }
            // Normal order: fetch the model first, then start the player once it is stored.
            loadSession(activity, request, () -> startPlayback(logger, null));
            return true;
        }
        return false;
    }

    /**
     * Two requests match on media type, id, seek position, catch-up flag and alternate media id;
     * the remaining URI parameters are ignored.
     */
    public boolean isRequestInProgress(final Uri uri) {
        PlaybackRequest request = PlaybackRequest.fromUri(uri);
        if(request.matches(this.currentRequest) && this.stateMachine.getState() != State.STOPPED) {
            RemoteLogHub.getInstance().log("MediaSession", LogLevel.VERBOSE, "playback request for ref id {}, already in progress", request.id);
            return true;
        }

        return false;
    }

    /**
     * Fetches the full model and its artwork on the io scheduler, then on the main thread stores
     * the model if it is still wanted, builds the TV thumbnail seek model, refreshes the published
     * position, publishes metadata and finally runs the callback. If any guard drops the result,
     * the callback is skipped as well.
     */
    public void loadSession(final Context context, final PlaybackRequest request, final Action0 callback) {
        // Captured before the fetch, so the result can tell whether another model replaced it
        // while the fetch was running.
        final PlaybackSessionModel oldModel = this.sessionModel;
        Subscription previous = this.sessionSubscription;
        if(previous != null) {
            previous.unsubscribe();
        }

        MEDIA_TYPE mediaType = request.mediaType;
        final String mediaId = request.id;
        boolean isCatchup = request.isCatchup;
        Uri uri = request.uri;
        Single<androidx.core.util.Pair<PlaybackSessionModel, Bitmap>> single;
        // Catch-up content is resolved as a recording by id first, and the session model is built
        // from that recording.
        if(isCatchup) {
            MetadataArtwork artworkLoader = new MetadataArtwork();
            Observable<PlaybackSessionModel> sessions = RecordingManager.instance.fetchCatchupRecording(mediaId)
                    .flatMap(content -> PlaybackSessionProvider.fetchCatchupSession(mediaId, content)).toObservable();
            // The flatMap result selector pairs each model with its bitmap. toSingle then requires
            // exactly one emission and fails the subscription when there are none or several.
            single = sessions.flatMap(
                    (Func1<PlaybackSessionModel, Observable<Bitmap>>) model -> artworkLoader.loadArtworkSingle(context, model),
                    (Func2<PlaybackSessionModel, Bitmap, androidx.core.util.Pair<PlaybackSessionModel, Bitmap>>) MetadataArtwork::pairWithBitmapCopy)
                    .toSingle();
        } else {
            MetadataArtwork artworkLoader = new MetadataArtwork();
            PlaybackSessionProvider.PlaybackRequest builder = new PlaybackSessionProvider.PlaybackRequest(mediaType, mediaId);
            builder.uri = uri;
            Observable<PlaybackSessionModel> sessions = builder.build().createSessionModel();
            single = sessions.flatMap(
                    (Func1<PlaybackSessionModel, Observable<Bitmap>>) model -> artworkLoader.loadArtworkSingleAlt(context, model),
                    (Func2<PlaybackSessionModel, Bitmap, androidx.core.util.Pair<PlaybackSessionModel, Bitmap>>) MetadataArtwork::pairWithBitmapCopyAlt)
                    .toSingle();
        }

        Action0 logFetch = () -> RemoteLogHub.getInstance().log("MediaSession", LogLevel.VERBOSE, "fetching full session model for ref id {}", request.id);
        this.sessionSubscription = single.doOnSubscribe(logFetch)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The session may have been released while the fetch was in flight.
                    if(released) {
                        RemoteLogHub.getInstance().log("MediaSession", LogLevel.VERBOSE, "current session {} is already released. cancel playback flow.", this);
                        return;
                    }

                    PlaybackSessionModel fetched = result.first;
                    // A newer authorizeAndStart call has replaced the request this fetch belongs
                    // to.
                    if(!request.matches(currentRequest)) {
                        RemoteLogHub.getInstance().log("MediaSession", LogLevel.VERBOSE, "Current parameters have changed (ref id {}) fetched session model ref id {} - not storing fetched session model",
                                request.id, fetched != null && fetched.getCurrentContent() != null ? fetched.getCurrentContent().contentId : null);
                        return;
                    }

                    // The result is stored only when no model is set, or when the current model is
                    // still the same session as the one seen at fetch start. The TV shortcut model
                    // therefore gets replaced, but a model from a newer load is kept.
                    if(!isSameSession(oldModel) && sessionModel != null) {
                        RemoteLogHub.getInstance().log("MediaSession", LogLevel.VERBOSE, "Drop current program for new request: old Ref Id: {}, current Ref Id:{} ", oldModel.getCurrentContentId(), sessionModel.getCurrentContentId());
                        return;
                    }

                    sessionModel = fetched;
                    if(fetched != null && fetched.mediaType == MEDIA_TYPE.LIVE) {
                        ChannelItem channelItem = fetched.getCurrentContent().channelInfo;
                        RemoteLogHub.getInstance().log("MediaSession", LogLevel.VERBOSE, "Stored playback session model for ref id {} media id {} (Channel {} - {})", channelItem.id, channelItem.mediaId, channelItem.channelNumber, channelItem.title);
                    }

                    Bitmap artwork = result.second;
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        buildVisualSeek:
                        {
                            // The thumbnail seek model is built only on TV and only when the state
                            // machine reports it is ready to play.
                            if (stateMachine.isReadyToPlay() && AppManager.isTv()) {
                                PlaybackSessionModel localSessionModel = sessionModel;
                                MediaSessionCompat.Token token = mediaSession.getSessionToken();
                                Pair<String, String> mediaStrUrls = new Pair<String, String>(null, null);
                                // The thumbnail strip reads the seek position through the session
                                // token, so it follows the published playback state rather than
                                // the player object.
                                TimeSource thumbnailSeekTimeSource = () -> PlaybackSessionModel.getSeekPositionMillis(token);
                                int visualSeekOffset;
                                int visualSeekDuration;
                                int timeshiftDuration;
                                switch (localSessionModel.mediaType) {
                                    // Live content gets a seek window only when the channel has
                                    // timeshift or the program allows catch-up. A resumable
                                    // channel uses the program window, otherwise an available
                                    // recording is used, and otherwise the window is empty but the
                                    // timeshift duration is kept.
                                    case LIVE: {
                                        ChannelItem channel = localSessionModel.getCurrentContent().channelInfo;
                                        Recording recording = localSessionModel.getRecording();
                                        if (channel != null && localSessionModel.getProgramData() != null
                                                && (channel.timeshiftEnabled || localSessionModel.getProgramData().is_catchup_enabled)) {
                                            timeshiftDuration = (int) channel.timeshiftDuration;
                                            if (localSessionModel.isResumable(channel)) {
                                                mediaStrUrls = ContentUtils.getThumbnailUrls(MEDIA_TYPE.LIVE, localSessionModel.getCurrentContent(), null);
                                                ProgramData program = localSessionModel.programContent.program;
                                                // Offsets are in seconds: for example, a program
                                                // starting at 1000 with duration 3600 gives offset
                                                // 1000 and duration 3600.
                                                visualSeekOffset = (int) program.start_time;
                                                visualSeekDuration = (int) program.duration;
                                            } else if (recording == null || !RecordingUtils.instance.isRecordingAvailable(recording)) {
                                                visualSeekDuration = 0;
                                                visualSeekOffset = 0;
                                            } else {
                                                mediaStrUrls = ContentUtils.getThumbnailUrls(MEDIA_TYPE.RECORDING, localSessionModel.getCurrentContent(), localSessionModel.recordingContent);
                                                long recordingStart = recording.recording_start_time;
                                                visualSeekOffset = (int) recordingStart;
                                                // The window covers the recorded span; for example,
                                                // start 2000 and end 5600 give offset 2000 and
                                                // duration 3600.
                                                visualSeekDuration = (int) (recording.recording_end_time - recordingStart);
                                            }
                                        } else {
                                            visualSeekOffset = 0;
                                            visualSeekDuration = 0;
                                            timeshiftDuration = -1;
                                        }
                                        break;
                                    }
                                    // VOD is seekable from zero over its full duration with no
                                    // timeshift limit.
                                    case VOD: {
                                        mediaStrUrls = ContentUtils.getThumbnailUrls(MEDIA_TYPE.VOD, localSessionModel.getCurrentContent(), null);
                                        visualSeekDuration = (int) localSessionModel.getCurrentContent().duration;
                                        visualSeekOffset = 0;
                                        timeshiftDuration = -1;
                                        break;
                                    }
                                    case RECORDING: {
                                        Recording recording = localSessionModel.getCurrentContent().recording;
                                        if (RecordingUtils.instance.isRecordingAvailable(recording)) {
                                            mediaStrUrls = ContentUtils.getThumbnailUrls(MEDIA_TYPE.RECORDING, null, localSessionModel.getCurrentContent());
                                            long startMs;
                                            long endMs;
                                            // A recording without an actual start time falls back
                                            // to its scheduled times; for example, start 5000 and
                                            // end 8600 give offset 5000 and duration 3600.
                                            if (recording.recording_start_time <= 0L) {
                                                startMs = recording.start_time;
                                                endMs = recording.end_time;
                                            } else {
                                                startMs = recording.recording_start_time;
                                                endMs = recording.recording_end_time;
                                            }
                                            visualSeekOffset = (int) startMs;
                                            visualSeekDuration = (int) (endMs - startMs);
                                        } else {
                                            visualSeekOffset = 0;
                                            visualSeekDuration = 0;
                                        }
                                        timeshiftDuration = -1;
                                        break;
                                    }
                                    default: {
                                        visualSeekOffset = 0;
                                        visualSeekDuration = 0;
                                        timeshiftDuration = -1;
                                        break;
                                    }
                                }
                                RemoteLogHub.getInstance().log("v", LogLevel.DEBUG, "Attempting to build VS model with url: " +
                                        mediaStrUrls.getFirst() + ", Type:" + ContentUtils.visualSeekMediaType + ", TSDuration:" +
                                        timeshiftDuration + ", thumbnailFileTemplate:" + ContentUtils.thumbnailTemplate);
                                MobiVisualSeekProvider mobiVisualSeekProvider = MobiVisualSeekProvider.getInstance();
                                String thumbnailFileTemplate = ContentUtils.thumbnailTemplate;
                                boolean useThumbnailList = AppServices.getClientConfig().getBoolean("use_thumbnail_list");
                                MobiVisualSeekProvider.VS_MEDIA_TYPE thumbnailMediaType = ContentUtils.visualSeekMediaType;
                                // Without a thumbnail URL no seek model is built, and any existing
                                // one for this token is left as it is.
                                if (!StringUtils.isEmpty(mediaStrUrls.getFirst())) {
                                    if (StringUtils.isNotEmpty(mobiVisualSeekProvider.seeks) &&
                                            mobiVisualSeekProvider.seeks.get(token) != null) {
                                        // Existing models store their start in milliseconds, so it
                                        // is converted to seconds before it is compared with the
                                        // offset.
                                        long startTimeSeconds = mobiVisualSeekProvider.seeks.get(token).startTime / 1000L;
                                        if (mobiVisualSeekProvider.seeks.get(token).getMediaTag().equalsIgnoreCase(mediaStrUrls.getFirst())
                                                && visualSeekOffset == startTimeSeconds) {
                                            Log.d("MobiVisualSeekProvider", "Reusing Visual Seek Model. Should only be done for live-catchup switchovers and vice versa");
                                            // Same media tag and same start second means the
                                            // existing model still fits. The labeled break skips
                                            // the rebuild but still runs the state and metadata
                                            // steps below.
                                            break buildVisualSeek;
                                        }
                                    }
                                    // The previous model for this token is released before its
                                    // listener and seek entry are replaced.
                                    mobiVisualSeekProvider.release(token);
                                    MobiVisualSeekProvider.SeekListener mobiVsSeekListener = mobiVisualSeekProvider.new SeekListener(token);
                                    mobiVisualSeekProvider.listeners.put(token, mobiVsSeekListener);
                                    mobiVisualSeekProvider.useThumbnailList = useThumbnailList;
                                    MobiVisualSeek mobiVisualSeek;
                                    // The client config flag chooses between the network thumbnail
                                    // list and the static thumbnail template.
                                    if (useThumbnailList) {
                                        mobiVisualSeek = new NetworkThumbnailSeek(activity, thumbnailSeekTimeSource, mediaStrUrls,
                                                thumbnailFileTemplate, mobiVsSeekListener, visualSeekOffset,
                                                visualSeekDuration, thumbnailMediaType, timeshiftDuration);
                                    } else {
                                        mobiVisualSeek = new StaticThumbnailSeek(activity, thumbnailSeekTimeSource, mediaStrUrls,
                                                thumbnailFileTemplate, mobiVsSeekListener, visualSeekOffset,
                                                visualSeekDuration, thumbnailMediaType, timeshiftDuration);
                                    }
                                    mobiVisualSeekProvider.seeks.put(token, mobiVisualSeek);
                                }
                            }
                        }
                        SessionStateManager manager = stateMachine;
                        // During a restart while already playing, the published state is rebuilt
                        // with the current position at speed 1, so controllers see a position that
                        // fits the new model.
                        if(manager.getState() == State.PLAYING) {
                            PlaybackStateCompat currentState = mediaController.getPlaybackState();
                            long time = manager.getPlaybackPosition();
                            MediaSessionCompat session = mediaSession;
                            session.setPlaybackState(new PlaybackStateCompat.Builder(currentState)
                                    .setState(currentState.getState(), time, 1.0F)
                                    .build());
                        }

                        // Metadata is published only on request; options from buildOptions keep it
                        // off.
                        if(playbackOptions.updateMetadata) {
                            MediaSessionCompat metadataSession = mediaSession;
                            PlaybackSessionModel model = sessionModel;
                            ContentData metaContent = model.getCurrentContent();
                            String displayTitle = metaContent.title;
                            MEDIA_TYPE type = model.mediaType;
                            long duration = 0L;
                            String description = "";
                            String itemMediaId;
                            // Durations are stored in seconds and published in milliseconds; for
                            // example, a 1800 second program becomes 1800000. A live item without
                            // a program gets an empty description, zero duration and an empty
                            // media id.
                            if(type == MEDIA_TYPE.LIVE) {
                                ProgramData program = model.getProgramData();
                                if(program != null) {
                                    description = program.description;
                                    duration = program.duration * 1000L;
                                    itemMediaId = metaContent.channelInfo.mediaId;
                                } else {
                                    itemMediaId = "";
                                }
                            }
                            else if(type == MEDIA_TYPE.RECORDING) {
                                Recording recording = metaContent.recording;
                                description = metaContent.program.description;
                                RecordingUtils.TimeRange range = RecordingUtils.instance.getRecordingTimeRange(recording);
                                // The recording's time range is used rather than the program
                                // length, so early or late recording edges are included.
                                duration = (range.getEnd() - range.getStart()) * 1000L;
                                itemMediaId = recording.media_id;
                            }
                            else if(type == MEDIA_TYPE.EXTERNAL_URL) {
                                itemMediaId = metaContent.contentId;
                            }
                            else {
                                VideoOnDemandData vod = metaContent.vod;
                                description = vod.description;
                                duration = vod.duration * 1000L;
                                itemMediaId = vod.media_id;
                            }
                            MediaMetadataCompat.Builder mediaBuilder = new MediaMetadataCompat.Builder();
                            // These literal keys are the platform's standard metadata keys for
                            // title, description, art, duration and media id.
                            mediaBuilder.putString("android.media.metadata.TITLE", displayTitle);
                            mediaBuilder.putString("android.media.metadata.DISPLAY_DESCRIPTION", description);
                            mediaBuilder.putBitmap("android.media.metadata.ART", artwork);
                            mediaBuilder.putLong("android.media.metadata.DURATION", duration);
                            mediaBuilder.putString("android.media.metadata.MEDIA_ID", itemMediaId);
                            metadataSession.setMetadata(mediaBuilder.build());
                        }
                    }
                    // Runs even when the activity has gone, but never when one of the earlier
                    // guards returned.
                    if(callback != null) {
                        callback.call();
                    }
                }, this.errorHandler);
    }

    /**
     * Acts on the current state. It needs a non-null currentRequest and sessionModel, which
     * authorizeAndStart and loadSession set up beforehand.
     */
    public final void startPlayback(final TimingLogger logger, Action0 callback) {
        final Activity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }
        // A request that carries an alternate media id keeps the running blackout timer; any other
        // request stops it.
        if (StringUtils.isEmpty(currentRequest.uri.getQueryParameter("alternate_media_id"))) {
            blackoutController.stopBlackoutTimer();
        }
        // An empty action lets the chain below always subscribe with a real completion action.
        final Action0 action = callback == null ? Actions.empty() : callback;
        PlaybackSessionModel requestedModel = this.sessionModel;
        if (requestedModel.mediaType == MEDIA_TYPE.LIVE) {
            ChannelItem channel = requestedModel.getCurrentContent().channelInfo;
            RemoteLogHub.getInstance().log("MediaSession", LogLevel.VERBOSE, "in state {}, request to play ref id {} media id {} (Channel {} - {}), current player {}",
                    stateMachine, channel.id, channel.mediaId, channel.channelNumber, channel.title, player);
        }
        // states are told apart by their declaration order
        int stateOrdinal = stateMachine.getState().ordinal();
        // Ordinals 0 and 1 authorize and create a new player; 2 and 4 stop the current player and
        // then restart; any other ordinal does nothing here.
        if (stateOrdinal != 0 && stateOrdinal != 1) {
            if (stateOrdinal == 2 || stateOrdinal == 4) {
                // Marks the restart before stopping, so the completion handler restarts only if
                // nothing else changed the state while the stop was running.
                stateMachine.setState(State.RESTARTING_PLAYBACK);
                if (logger != null) {
                    logger.addSplit("request stop existing playback");
                }
                // Detached first so events from the stopping player do not drive the session
                // callbacks.
                player.removeListener(sessionHelper);
                stopPlayer(player).doOnCompleted(() -> {
                    if (logger != null) {
                        logger.addSplit("stopped existing playback");
                    }
                }).subscribe(() -> {
                    SessionStateManager manager = stateMachine;
                    State prevState = manager.getState();
                    manager.setState(State.STOPPED);
                    // continue restarting playback
                    if (prevState == State.RESTARTING_PLAYBACK) {
                        // The recursive call sees the state just set to STOPPED and goes on to
                        // authorize and create a new player.
                        startPlayback(logger, action);
                    }
                }, errorHandler);
            }
        } else {
            final PlaybackSessionModel model = this.sessionModel;
            // Entering this state lets the check completion tell whether a later request or stop
            // has taken over.
            stateMachine.setState(State.AUTHORIZING_PLAYBACK);
            Completable check = Completable.complete();
            if (!playbackOptions.skipChecks) {
                PlaybackChecker checker = new PlaybackChecker();
                // Checks are lenient on TV and strict elsewhere.
                checker.strict = !AppManager.isTv();
                // concat runs the location, network, media support and app version checks one
                // after another, and the first failure goes to errorHandler without starting
                // playback.
                check = Completable.concat(
                        checker.runCheck(new LocationCheck(activity)),
                        checker.runCheck(new NetworkCheck(activity.getApplicationContext())),
                        checker.runCheck(new MediaSupportCheck(model)),
                        checker.runCheck(new AppVersionCheck(model))
                );
            }
            authSubscription = check.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                // Another request or a stop moved the state on while the checks ran, so this
                // authorization is stale.
                if (stateMachine.getState() != State.AUTHORIZING_PLAYBACK) {
                    authSubscription = null;
                    return;
                }
                // The model was replaced during the checks; the newer flow starts its own player.
                if (!isSameSession(model)) {
                    return;
                }
                if (logger != null) {
                    logger.addSplit("playback authorized");
                }
                callbackDispatcher.onBuffering();
                final int seekPosition = this.currentRequest.seekPosition;
                RemoteLogHub.getInstance().log("MediaSession", LogLevel.VERBOSE, "creating {} player", model.mediaType);
                final int offset;
                // Converts the relative seek position into the start offset each player type
                // expects; the values are seconds.
                switch (model.mediaType) {
                    case LIVE: {
                        if (seekPosition < 0) {
                            offset = 0;
                        } else {
                            ContentData content = model.programContent;
                            if (content == null) {
                                offset = 0;
                            } else {
                                ProgramData program = content.program;
                                // Clamped to the last second of the program and made absolute; for
                                // example, seek 4000 into a 3600 second program starting at 1000
                                // gives 3599 + 1000 = 4599.
                                offset = (int) (Math.min(seekPosition, program.duration - 1L) + program.start_time);
                                RemoteLogHub.getInstance().log("MediaSession", LogLevel.VERBOSE, "translated live start position to {}", offset);
                            }
                        }
                        break;
                    }
                    case VOD: {
                        // Clamped to the range from 0 to duration - 1; for example, seek 120 in a
                        // 100 second item gives 99, and a zero duration gives 0.
                        offset = (int) Math.max(0L, Math.min(seekPosition, model.getCurrentContent().duration - 1L));
                        break;
                    }
                    case RECORDING: {
                        ProgramData program = model.programContent.program;
                        Recording recording = model.recordingContent.recording;
                        long recordingStart;
                        long clamped;
                        if (recording != null) {
                            recordingStart = recording.recording_start_time;
                            // Negative seeks become 0 and the value is capped at the recording
                            // length minus one; for example, seek 600 with recording start 2000
                            // gives offset 2600.
                            clamped = Math.min(Math.max(0, seekPosition), AppUtils.getRecordingDuration(recording) - 1L);
                        } else {
                            recordingStart = program.start_time;
                            clamped = Math.min(Math.max(0, seekPosition), program.duration - 1L);
                        }
                        offset = (int) (clamped + recordingStart);
                        RemoteLogHub.getInstance().log("MediaSession", LogLevel.VERBOSE, "translated recording start position to {}", offset);
                        break;
                    }
                    case EXTERNAL_URL: {
                        offset = 0;
                        break;
                    }
                    default: {
                        throw new IllegalArgumentException("Unknown player type");
                    }
                }
                Completable createPlayback;
                buildPlayback:
                {
                    // For a program opened from a recording that is still being recorded and is on
                    // air, a position at or past the later of the cached switch time and the
                    // channel's timeshift start is played as live instead.
                    if (!this.playbackOptions.keepPendingListener && model.mediaType == MEDIA_TYPE.RECORDING && model.fromRecording) {
                        ContentData programContent = model.programContent;
                        String channelId = programContent.program.channel_id;
                        ChannelItem channel = AppManager.coreManager.getPlaybackManager().getChannelById(channelId);
                        if (channel == null) {
                            throw new IllegalArgumentException("Channel id (" + channelId + ") is not valid.");
                        }
                        Recording recording = model.getRecording();
                        TimeshiftCalculator tracker = channelTracker;
                        // The cached offset is used only when the tracker is following this same
                        // channel; otherwise -1 leaves the timeshift start as the bound.
                        long switchTime = Objects.equals(channel, tracker.channel) ? tracker.cachedOffset : -1L;
                        long position = offset;
                        if (position >= Math.max(switchTime, channelTracker.getTimeshiftStart(channel)) && recording != null
                                && "ongoing".equalsIgnoreCase(recording.recording_status) && programContent.isOnAir()) {
                            // Setting STOPPED first means the live request issued by switchToLive
                            // is not treated as one already in progress.
                            stateMachine.setState(State.STOPPED);
                            ProgramData program = programContent.program;
                            RemoteLogHub.getInstance().log("MediaSession", LogLevel.DEBUG, "Switching to live");
                            switchToLive(program, position);
                            // No player is created on this path, so the completion step below runs
                            // at once.
                            createPlayback = Completable.complete();
                            break buildPlayback;
                        }
                    }
                    PlayerBase previousPlayer = player;
                    if (previousPlayer != null) {
                        // The outgoing player keeps running until it is stopped elsewhere, so its
                        // listeners are cleared to stop its events reaching this session.
                        previousPlayer.clearListeners();
                    }
                    FrameLayout container = this.playerContainer;
                    PlaybackOptions opts = this.playbackOptions;
                    MediaSessionType type = sessionType;
                    // The container holds only the current player's view, so any earlier view is
                    // removed before the new one is added.
                    if (container.getChildCount() > 0) {
                        container.removeAllViews();
                    }
                    PlayerBase baseplayer;
                    createPlayer:
                    {
                        ContentData contentData = model.getCurrentContent();
                        if (contentData != null) {
                            VideoOnDemandData vod = contentData.vod;
                            // VOD items whose media class differs from the generic VOD class use a
                            // dedicated player for two specific classes; any other class falls
                            // through to the generic path.
                            if (vod != null && !MEDIA_CLASS.VOD.text.equalsIgnoreCase(vod.media_class)) {
                                VideoOnDemandData currentVod = model.getCurrentContent().vod;
                                String vodCls = currentVod != null ? currentVod.media_class : "";
                                if (MEDIA_CLASS.VEVO.text.equalsIgnoreCase(vodCls)) {
                                    baseplayer = new VevoPlayback(currentVod, activity, container);
                                } else if ("dailymotion".equalsIgnoreCase(vodCls)) {
                                    baseplayer = new DailymotionPlayer(currentVod, activity, container);
                                } else {
                                    baseplayer = null;
                                }
                                if (baseplayer != null) {
                                    break createPlayer;
                                }
                            }
                        }
                        // Policy keys are matched case-insensitively and each known key sets one
                        // option on the image source used as the player's listener.
                        JSONObject mediaPolicy = AppServices.getClientConfig().getJSONObject("media_policy");
                        ImageSource source = new ImageSource();
                        String alternateId = "";
                        try {
                            Iterator<String> keys = mediaPolicy.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                if (key.equalsIgnoreCase("BandwidthAdaptation")) {
                                    source.adaptationEnabled = mediaPolicy.getBoolean("BandwidthAdaptation");
                                } else if (key.equalsIgnoreCase("NetTimeout")) {
                                    mediaPolicy.getInt("NetTimeout");
                                } else if (key.equalsIgnoreCase("MediaBufferTimeout")) {
                                    mediaPolicy.getInt("MediaBufferTimeout");
                                } else if (key.equalsIgnoreCase("MediaBufferLimits")) {
                                    source.applyBufferLimits(mediaPolicy.getString("MediaBufferLimits"));
                                } else if (key.equalsIgnoreCase("Constraints")) {
                                    source.applyConstraints(mediaPolicy.getString("Constraints"));
                                } else if (key.equalsIgnoreCase("AdjustVideoTimestampMs")) {
                                    source.applyDeviceAdjustment(mediaPolicy.getString("AdjustVideoTimestampMs"));
                                } else if (key.equalsIgnoreCase("BandwidthAdaptionConfig")) {
                                    source.applyBandwidthConfig(mediaPolicy.getString("BandwidthAdaptionConfig"));
                                } else if (key.equalsIgnoreCase("UseBaselineOnly")) {
                                    source.fastStart = mediaPolicy.getString("UseBaselineOnly").equalsIgnoreCase("true");
                                } else if (key.equalsIgnoreCase("FrameDropThreshHold")) {
                                    source.applyFrameDropConfig(mediaPolicy.getString("FrameDropThreshHold"));
                                }
                            }
                        } catch (JSONException e) {
                            // a malformed entry ends reading the policy
                        }
                        // Sampling is switched on for one specific device model and manufacturer
                        // only.
                        if (Build.MODEL.matches("AFTB") && Build.MANUFACTURER.matches("Amazon")) {
                            source.sampleEnabled = true;
                        }

                        VideoView view = new VideoView(activity);
                        // A PIP surface is placed above the window so it shows over the main
                        // video, and one specific device model and chipset also need that. Other
                        // devices place the surface as a media overlay, which stays above other
                        // video surfaces but below the window content.
                        if (type.showsVideo()) {
                            if (type == MediaSessionType.PIP) {
                                view.getSurfaceView().setZOrderOnTop(true);
                            } else if ("AFTMM".equalsIgnoreCase(Build.MODEL) &&
                                    "mt8695".equalsIgnoreCase(Build.HARDWARE)) {
                                view.getSurfaceView().setZOrderOnTop(true);
                            } else {
                                view.getSurfaceView().setZOrderMediaOverlay(true);
                            }
                            view.setViewMode(ViewMode.FILL);
                        }
                        view.setVisibility(View.VISIBLE);
                        container.addView(view, new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                Gravity.CENTER));
                        // The request copies its auto start, media ids, startNow and enabled flags
                        // from the current options.
                        SessionRequest builder = new SessionRequest(model).setAutoPlay(opts.autoStart);
                        builder.mediaId = opts.mediaId;
                        builder.listener = source;
                        builder.alternateMediaId = opts.alternateMediaId;
                        builder.startNow = opts.startNow;
                        builder.enabled = opts.enabled;
                        PlaybackSessionModel builderModel = builder.sessionModel;
                        if (builderModel != null) {
                            switch (builderModel.mediaType) {
                                case LIVE: {
                                    PlaybackRequest request = this.currentRequest;
                                    // Falls back to an empty alternate id when there is no current
                                    // request.
                                    String altMediaId = request != null ? request.alternateMediaId : alternateId;
                                    baseplayer = new LivePlayback(builder.sessionModel.getCurrentContent(), builder, activity, view, this, altMediaId);
                                    break;
                                }
                                case VOD: {
                                    VideoOnDemandData vod = builder.sessionModel.getCurrentContent().vod;
                                    baseplayer = new VodPlayer(vod, builder, activity, view);
                                    break;
                                }
                                case RECORDING: {
                                    Recording recording = builder.sessionModel.getCurrentContent().recording;
                                    ProgramItem programItem = builder.sessionModel.getProgramModel();
                                    ChannelItem channel = AppManager.coreManager.getPlaybackManager().getChannelById(recording.channel_id);
                                    // Recordings opened from a recording with a known channel get
                                    // the category and program details copied in and use
                                    // RecordingPlayer; all other recordings come from the injected
                                    // factory.
                                    if (builder.sessionModel.fromRecording && channel != null) {
                                        if (StringUtils.isEmpty(recording.category) && programItem != null && programItem.getProgram() != null) {
                                            recording.category = programItem.getProgram().category;
                                        }
                                        RecordingPrograms.applyProgram(recording, programItem);
                                        baseplayer = new RecordingPlayer(channel, recording, programItem, builder, activity, view);
                                    } else {
                                        baseplayer = PlayerFactoryHolder.factory.createRecordingPlayer(channel, recording, builder, activity, view);
                                    }
                                    break;
                                }
                                case EXTERNAL_URL: {
                                    baseplayer = new ExternalUrlPlayer(builder.sessionModel, builder, activity, view);
                                    break;
                                }
                                default: {
                                    baseplayer = null;
                                    break;
                                }
                            }
                        } else {
                            baseplayer = null;
                        }
                        if (baseplayer != null) {
                            // Player flags come from the options; reuseSession is what sets the
                            // player's released flag.
                            baseplayer.initialized = opts.initialized;
                            baseplayer.released = opts.reuseSession;
                            baseplayer.sessionType = type;
                        }
                    }
                    this.player = baseplayer;
                    baseplayer.addListener(this.sessionHelper);
                    RemoteLogHub.getInstance().log("MediaSession", LogLevel.VERBOSE, "created player {}, starting playback", this.player);
                    PlaybackOptions currentOptions = this.playbackOptions;
                    float speed = currentOptions.playbackSpeed;
                    TimingLogger timing = currentOptions.timingLogger;
                    // The state changes before the start observable is created, so events raised
                    // during start see STARTING_PLAYBACK.
                    stateMachine.setState(State.STARTING_PLAYBACK);
                    PlayerBase startedPlayer = this.player;
                    // The start action gets the player, the timing logger, the absolute offset and
                    // the requested speed; the observable has no backpressure handling.
                    Observable<?> start = Observable.create(new StartPlaybackAction(startedPlayer, timing, offset, speed), Emitter.BackpressureMode.NONE);
                    createPlayback = Completable.fromObservable(start).doOnCompleted(new TimingDumper(timing));
                }
                // After a successful start of live or on-air content, MAIN sessions that are not
                // playing recordings remember the channel as last viewed, and the blackout timer
                // is managed for that channel.
                createPlayback.doOnCompleted(() -> {
                    PlaybackSessionModel current = this.sessionModel;
                    if (current != null && (current.mediaType == MEDIA_TYPE.LIVE || current.getCurrentContent().isOnAir())) {
                        String channelId = this.sessionModel.getCurrentContent().getChannelId();
                        ChannelItem channel = AppManager.coreManager.getPlaybackManager().getChannelById(channelId);
                        if (channel != null) {
                            if (sessionType == MediaSessionType.MAIN && this.sessionModel.mediaType != MEDIA_TYPE.RECORDING) {
                                AppUtils.saveLastViewedChannel(channel);
                            }
                            BlackoutController controller = blackoutController;
                            RemoteLogHub.playbackLogger().log("Blackout Check");
                            RemoteLogHub.getInstance().log("BlackoutController", LogLevel.DEBUG, "Start() called for channel " + ContentUtils.toBlackoutString(channel));
                            if (!AppUtils.isBlackoutEnabled(channel)) {
                                RemoteLogHub.getInstance().log("BlackoutController", LogLevel.DEBUG,
                                        "Channel is not blackout-enabled. Stopping any running timer and exiting...");
                                controller.stopBlackoutTimer();
                            } else {
                                Subscription timer;
                                // A timer that is still subscribed for the same channel is left
                                // running; otherwise the timer is reset, pointed at this channel,
                                // and a new range checker runs its first check.
                                if (Objects.equals(controller.getChannel(), channel) && (timer = controller.getTimerSubscription()) != null && !timer.isUnsubscribed()) {
                                    RemoteLogHub.getInstance().log("BlackoutController", LogLevel.DEBUG,
                                            "Timer is already running for this channel!");
                                } else {
                                    controller.stopBlackoutTimer();
                                    controller.setChannel(channel);
                                    controller.startBlackoutTimer();
                                    BlackoutRangeChecker rangeChecker = new BlackoutRangeChecker(controller.getBlackoutApi(), channel, controller);
                                    controller.setRangeChecker(rangeChecker);
                                    rangeChecker.check();
                                }
                            }
                        }
                    }
                    if (logger != null) {
                        logger.addSplit("invoke playback start for new playback");
                    }
                }).subscribe(action, errorHandler);
            }, errorHandler);
        }
    }

    /**
     * Attaches a listener before asking the player to stop, so the stop event cannot arrive before
     * anyone listens. The work runs only when the completable is subscribed, and each subscription
     * adds another listener and issues another stop.
     */
    public Completable stopPlayer(final PlayerBase playerBase) {
        Observable<?> stop = Observable.create(emitter -> {
            playerBase.addListener(new PlaybackListener(this, playerBase, emitter));
            playerBase.stopPlayback2();
        }, Emitter.BackpressureMode.NONE);
        return Completable.fromObservable(stop);
    }

    public void switchToLive(final ProgramData record, final long timestamp) {
        RemoteLogHub.getInstance().log("MediaSession", LogLevel.VERBOSE, "Switch to live: seek to absolute timestamp {} (current time is {})", timestamp, TimeUtil.serverNowSeconds());
        // The live URI carries the seek as seconds since program start; for example, timestamp
        // 4600 in a program starting at 1000 gives seekPosition 3600.
        Uri channelURI = DeepLinkUrls.playbackUri(MEDIA_TYPE.LIVE, MEDIA_CLASS.TV.text, record.channel_id, (timestamp - record.start_time));
        PlayerBase player = this.player;
        if (player != null) {
            // Saves the outgoing player's state so the new live player can return to it.
            this.playerState = player.getPlayerState();
        }
        // Goes through the full request path with the current options, so the live request
        // replaces currentRequest.
        authorizeAndStart(channelURI, this.playbackOptions);
    }

    /**
     * Two references to the same model, including two nulls, always match. A current model opened
     * from a recording matches only another one opened from a recording with the same program
     * content id. Any other pair must share media type and current content id, and a single null
     * never matches.
     */
    public final boolean isSameSession(final PlaybackSessionModel sessionModel) {
        PlaybackSessionModel current = this.sessionModel;
        if(current == sessionModel) {
            return true;
        }

        if(current != null && sessionModel != null) {
            if(current.fromRecording) {
                ContentData programContent = sessionModel.programContent;
                return sessionModel.fromRecording && current.programContent.contentId.equals(programContent.contentId);
            }

            return current.mediaType == sessionModel.mediaType && current.getCurrentContentId().equals(sessionModel.getCurrentContentId());
        }

        return false;
    }

    /**
     * Events that players and helpers report; callbackDispatcher relays each call to every
     * registered implementation.
     */
    public interface PlaybackCallback {
        void onChannelPlayback(ChannelItem channel, MediaSessionType sessionType, boolean flag);

        void onPlayerEvent(MediaStats2 event);

        void onError2(app.media.stats2.MediaStats2 error, MediaStats2 event);

        void onTrackList(List<AudioTrackKey> tracks, AudioTrackKey selected);

        void onDataReceived(byte[] data);

        void onPrepared();

        void onBuffering();

        void onPlaybackComplete();

        void onResumed();

        void onPlaybackPositionUpdate(long position);

        void onStopped();

        void onPaused();
    }

    /**
     * Parsed playback URI; matches compares every field except uri.
     */
    public static class PlaybackRequest {
        public MEDIA_TYPE mediaType;
        public String id;
        public boolean isCatchup;
        public int seekPosition;
        public Uri uri;
        public String alternateMediaId;

        public PlaybackRequest(MEDIA_TYPE mediaType, String id, boolean isRecording,
                               int seekPosition, Uri uri, String altMediaId) {
            this.mediaType = mediaType;
            this.id = id;
            this.isCatchup = isRecording;
            this.seekPosition = seekPosition;
            this.uri = uri;
            this.alternateMediaId = altMediaId;
        }

        public boolean matches(PlaybackRequest other) {
            return other != null &&
                    this.mediaType == other.mediaType &&
                    this.id.equals(other.id) &&
                    this.seekPosition == other.seekPosition &&
                    this.isCatchup == other.isCatchup &&
                    this.alternateMediaId.equals(other.alternateMediaId);
        }

        /**
         * A missing mediaType leaves it null, while an unknown name makes valueOf throw. A missing
         * alternate_media_id becomes an empty string, so matches can compare it.
         */
        public static PlaybackRequest fromUri(Uri uri) {
            String mediaTypeStr = uri.getQueryParameter("mediaType");
            MEDIA_TYPE mediaType = mediaTypeStr != null ? MEDIA_TYPE.valueOf(mediaTypeStr) : null;
            String mediaId = uri.getQueryParameter("id");
            int seekPosition = StringUtils.parseIntOrDefault(uri.getQueryParameter("seekPosition"), 0);
            // Any value other than true, ignoring case, parses as false, including a missing
            // parameter.
            boolean isCatchup = Boolean.parseBoolean(uri.getQueryParameter("isCatchup"));
            String altMediaId = uri.getQueryParameter("alternate_media_id");
            if (altMediaId == null) {
                altMediaId = "";
            }
            PlaybackRequest req = new PlaybackRequest(mediaType, mediaId, isCatchup, seekPosition, uri, altMediaId);
            RemoteLogHub.getInstance().log("MediaSession", LogLevel.VERBOSE,
                    "URI parsed: mediaType == {}, ID == {}, starting position == {} is catchup == {}, uri == {}",
                    req.mediaType, req.id, req.seekPosition, req.isCatchup, uri);
            return req;
        }
    }

    /**
     * Shows the blackout overlay for this session: it fills in text and image, freezes the player
     * at speed zero after saving its speed, records the end reason in the media stats, and posts
     * the overlay to the player's main handler.
     */
    public class BlackoutOverlayListener implements BlackoutController.BlackoutCallback {

        private BlackoutOverlayListener() {
        }

        public PlaybackSession getPlaybackSession() {
            return PlaybackSession.this;
        }

        @Override
        public boolean showBlackoutOverlay(final BlackoutOverlayView blackoutOverlayView) {
            boolean isSecondary = PlaybackSession.this.sessionType != MediaSessionType.MAIN;
            boolean isTv = AppManager.isTv();
            TextView text = blackoutOverlayView.getText();
            if(text != null) {
                text.setText(blackoutOverlayView.getArgument());
                text.setGravity(Gravity.CENTER);
                // The larger text size applies only to the MAIN session on TV.
                if(!isSecondary && isTv) {
                    text.setTextSize(blackoutOverlayView.getResources().getDimension(R.dimen.blackout_overlay_text_size));
                }

                text.setTextColor(blackoutOverlayView.getResources().getColor(isTv ? R.color.white : R.color.tv_white));
            }

            SimpleDraweeView image = blackoutOverlayView.getImage();
            if(image != null) {
                GenericDraweeHierarchy hierarchy = image.getHierarchy();
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                // Secondary sessions use the smaller default image and the MAIN session uses the
                // 1080 variant.
                int defaultImage = isSecondary ? R.drawable.blackout_default_image : R.drawable.blackout_default_image_1080;
                // The overlay argument is used both as the message and as the image URI. A
                // non-empty argument is loaded with the default image as its failure fallback, and
                // an empty one shows the default image at once.
                if(blackoutOverlayView.getArgument().length() > 0) {
                    hierarchy.setFailureImage(defaultImage);
                    image.setImageURI(blackoutOverlayView.getArgument());
                }
                else {
                    image.setImageResource(defaultImage);
                }
            }

            final PlayerBase current = PlaybackSession.this.player;
            PlayerListener mediaPlayer = current.mediaPlayer;
            if(mediaPlayer != null) {
                // The current speed is saved on the player before it is set to zero, so it can be
                // restored when the blackout ends.
                current.playbackSpeed = mediaPlayer.getSpeed();
                current.mediaPlayer.setPlaybackSpeed(0.0F);
            }

            MediaStats mediaStats = RemoteLogHub.getInstance().mediaStats;
            // Marks the current viewing as ended by a system interruption caused by blackout
            // rules.
            mediaStats.VideoEndReason = "SYSTEM_INTERRUPT";
            mediaStats.VideoEndReasonDetail = "blackout_restrictions";
            RemoteLogHub.getInstance().log("b0", LogLevel.DEBUG, "start black out in " + current.sessionType);
            // Showing the overlay is posted to the player's main handler, so it happens on that
            // handler's thread after this call returns.
            current.mainHandler.post(() -> current.showBlackout(blackoutOverlayView));
            return true;
        }
    }

    /**
     * Gives the blackout controller its clock, which is the current playback position rather than
     * wall time.
     */
    public class BlackoutTimeSource implements BlackoutController.BlackoutSession {

        private BlackoutTimeSource() {
        }

        public PlaybackSession getPlaybackSession() {
            return PlaybackSession.this;
        }

        @Override
        public long getCurrentTime() {
            return PlaybackAlerts.getPlaybackPosition(PlaybackSession.this);
        }
    }

    /**
     * Temporary receiver for catch-up requests or requests that keep a pending listener; it
     * forwards events through SessionNotifier and detaches itself once playback settles.
     */
    public class CallbackForwarder implements PlaybackCallback {

        private CallbackForwarder() {
        }

        @Override
        public void onPlaybackComplete() {
            ProgramData program = PlaybackSession.this.sessionModel.getProgramData();
            Recording recording = PlaybackSession.this.sessionModel.getRecording();
            // Detaches on completion unless the item is a recording of a program without catch-up,
            // in which case it stays attached.
            if(program == null || recording == null || program.is_catchup_enabled) {
                PlaybackSession session = PlaybackSession.this;
                CallbackForwarder pending = session.pendingListener;
                if(pending != null) {
                    session.callbacks.remove(pending);
                    session.pendingListener = null;
                }
            }
        }

        @Override
        public void onPlaybackPositionUpdate(final long position) {
            // Detaches on the first position update that arrives while the player is playing and
            // the playback source is active.
            if(PlaybackSession.this.player.isPlaying()) {
                Playable source = PlaybackSession.this.playbackSource;
                if(source != null && source.isActive()) {
                    PlaybackSession session = PlaybackSession.this;
                    CallbackForwarder pending = session.pendingListener;
                    if(pending != null) {
                        session.callbacks.remove(pending);
                        session.pendingListener = null;
                    }
                }
            }
        }

        @Override
        public void onChannelPlayback(final ChannelItem channel, final MediaSessionType type, final boolean flag) {
            SessionNotifier.notifyMediaChanged(this, channel, type, flag);
        }

        @Override
        public void onPlayerEvent(final MediaStats2 event) {
            SessionNotifier.notifyPlaybackChanged(this, event);
        }

        @Override
        public void onError2(final app.media.stats2.MediaStats2 error, final MediaStats2 event) {
            SessionNotifier.notifyError(this, error, event);
        }

        @Override
        public void onTrackList(final List<AudioTrackKey> list, final AudioTrackKey selected) {
            SessionNotifier.notifyPlaylist(this, list, selected);
        }

        @Override
        public void onDataReceived(final byte[] data) {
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
        public void onResumed() {
            SessionNotifier.notifyPlaying(this);
        }

        @Override
        public void onStopped() {
            SessionNotifier.notifyStopped(this);
        }

        @Override
        public void onPaused() {
            SessionNotifier.notifyPaused(this);
        }
    }
}
