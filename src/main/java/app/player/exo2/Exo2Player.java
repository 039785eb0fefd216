/*
 * Wraps one ExoPlayer instance to play DASH or HLS streams, with Widevine DRM, subtitles and
 * audio-track choice, and forwards player, renderer, DRM, bandwidth and metadata callbacks to a
 * PlayerEvents listener. The constructor builds the bandwidth meter, data source factory, track
 * selector, load control and DRM session manager from the session policy, and registers network
 * and audio-capability receivers. loadRange then creates the media source, prepares the player and
 * attaches the VideoView once its surface is ready. stop releases the player and unregisters what
 * the constructor registered. Callbacks update shared counters and track lists, which
 * recordFormatStats pushes to the listener as MediaStats2; seeks requested before a timeline
 * exists are held and replayed in onTimelineChanged.
 */
package app.player.exo2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.mediaengine.CaptionOptions;
import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.mediaengine.MobiAudioTrackType;
import com.symerex.client.mediaengine.PlayerBufferingCause;
import com.symerex.client.mediaengine.PlayerState;
import com.symerex.client.mediaengine.PlayerType;
import com.symerex.client.mediaengine.VideoView;
import com.symerex.client.mediaengine.player.exo2.GetLicenseException;
import com.symerex.client.mediaengine.policy.NetworkType;

import app.analytics.RemoteLogHub;
import app.player.CaptionStyleOptions;
import app.player.PlaybackControl;
import app.player.SourceConfig;
import app.player.LayoutRefresher;
import app.player.WidevineConfig;
import app.player.listener.HttpFetcher;
import app.player.listener.EngineConfig;
import app.player.listener.PlayerEvents;
import app.player.listener.PlayerEngine;
import app.track.model.AudioTrackKey;
import app.track.model.ScreenLockManager;
import app.track.model.StringUtils;
import app.track.model.TextTrackKey;
import app.player.policy.ImageSource;
import app.media.stats2.MediaStats2;
import app.subscribe.TimeUtil;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 *<p>
 * The Exo2Player class implements a pre-initialized player.
 * Also it provide DRM,subtitle for HLS and DASH Content
 *</p>
 */
public class Exo2Player implements
        PlaybackControl, PlayerEngine, Player.EventListener, AudioRendererEventListener
        , VideoRendererEventListener, AudioCapabilitiesReceiver.Listener
        , DrmSessionEventListener, MetadataOutput
        , VideoListener, BandwidthMeter.EventListener, MediaDrmCallback {

    /**
     * Read once, when the static userAgent below is initialized at class load, so changing it
     * later does not change userAgent.
     */
    public static String userAgentPrefix = "APP_EXO2Player;";
    /**
     * Main-looper handler shared by all instances; bandwidth events are delivered on it, and
     * subtitle visibility changes are posted to it so they run on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final String tag = Exo2Player.class.getSimpleName();
    /**
     * There is one meter for all instances. Each constructor replaces it with one whose initial
     * estimate is its policy's maxInitBitrate and adds its listener, and stop() removes the listener.
     */
    public static DefaultBandwidthMeter bandwidthMeter;
    /**
     * Built at class initialization from the prefix and the JVM's http.agent property; it becomes
     * each instance's sessionUserAgent.
     */
    public static final String userAgent = userAgentPrefix + System.getProperty("http.agent");

    /**
     * Static, so it is shared by every instance: onAudioCapabilitiesChanged sets it, onPlayerError
     * clears it after an audio sink init failure, and the constructor reads it to choose the
     * channel cap. A change only affects players constructed afterwards.
     */
    public static boolean surroundEnabled = true;
    /**
     * Static, and overwritten by each constructor whose session has a policy, so the most recently
     * built player's policy decides the dropped-frame threshold and window used by every instance
     * in onDroppedFrames.
     */
    public static int droppedFrameThreshold = 150;
    public static long droppedFrameWindowMs = 300000;
    /**
     * Video frame-rate cap applied in onDroppedFrames, cast to int there (30.0f becomes 30).
     */
    public static float  frameRateLimit = 30.0f;

    /**
     * A bitrate sample is taken in onPlaybackPositionUpdate when more than this many milliseconds
     * have passed since the previous one.
     */
    public static int bitrateSampleIntervalMs = 6000;
    /**
     * The oldest sample is removed only when the history already holds more than this count before
     * the add, so the history settles at 21 entries: at 21 it drops to 20 and grows back to 21.
     */
    public static int bitrateSampleCount = 20;

    public final SimpleExoPlayer player;
    public OkHttpClient okHttpClient;
    public VideoView videoView;
    public MediaSource mediaSource;
    /**
     * Starts as the library's no-DRM manager and is replaced in the constructor by a Widevine
     * manager that uses this object as its MediaDrmCallback.
     */
    public DrmSessionManager drmSessionManager = DrmSessionManager.DRM_UNSUPPORTED;
    /**
     * Sent as sku_id in every wrapped Widevine license request built by buildWidevineRequest.
     */
    public String skuId = "SKU_UNDEFINED";

    public DataSource.Factory dataSourceFactory = null;
    public DefaultTrackSelector trackSelector = null;
    public AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = null;
    /**
     * Registered with the context in the constructor and set to null in stop once unregistered.
     */
    public NetworkChangeReceiver networkReceiver = null;
    /**
     * Last network type seen; NetworkChangeReceiver compares new broadcasts against it and
     * reselects policy constraints only on a change.
     */
    public NetworkType networkType = NetworkType.DEFAULT;

    /**
     * True while the audio decoder is the platform raw decoder; setPlaybackSpeed then also toggles
     * the audio renderers.
     */
    public boolean rawAudioDecoder;
    /**
     * Applied as subtitle view visibility whenever setSubtitleView runs, so the caption state
     * survives a change of VideoView.
     */
    public boolean captionsEnabled;
    /**
     * Playback policy supplying buffer sizes, bitrate limits, frame-drop limits and the adaptation
     * switch; the default instance is replaced by the session policy when one is given.
     */
    public ImageSource config = new ImageSource();
    /**
     * Fallback bearer token for license requests; executeKeyRequest writes back whichever token it
     * last used.
     */
    public String accessToken;
    /**
     * Random UUID assigned in the constructor and sent to media servers as the
     * x-playback-session-id header.
     */
    public String sessionId;
    public String sessionUserAgent = userAgent;
    public PlayerEvents listener;
    public AudioCapabilitiesReceiver audioCapabilitiesReceiver;

    public final EngineConfig sessionConfig;
    public final Context context;

    /**
     * Integer.MAX_VALUE means no cap; when surround audio is allowed the constructor passes this
     * as the max channel count, otherwise 2.
     */
    public int maxAudioSampleRate = Integer.MAX_VALUE;
    public int maxAudioChannels = Integer.MAX_VALUE;
    /**
     * Set once dropped frames pass the threshold and the track selector has been capped at
     * frameRateLimit.
     */
    public boolean frameRateLimited = false;
    /**
     * Running count and duration of dropped-frame reports inside the current detection window;
     * both reset when the cap is applied.
     */
    public int droppedFrameCount = 0;
    public long droppedFrameDurationMs = 0;

    /**
     * Time of the last bitrate sample; 0 means no sample has been taken, so the first position
     * update samples at once.
     */
    public long lastBitrateUpdateMs = 0;
    public ArrayList<Long> bitrateHistory = new ArrayList<>();

    /**
     * Reused Window object so getWindowStartMs and seekTo2 can read window data without allocating
     * on each call.
     */
    public Timeline.Window window = null;
    /**
     * Null until the first non-empty timeline arrives; seekTo2 defers seeks while it is null, and
     * loadRange and stop reset it.
     */
    public Timeline timeline = null;
    /**
     * Holds a seek requested before the timeline was known; onTimelineChanged replays it and
     * clears the flag on success.
     */
    public boolean pendingSeek = false;
    public long pendingSeekPositionMs = 0;
    public MediaStats2 playbackStats = new MediaStats2();
    /**
     * Throttles recordFormatStats from position updates to once every logIntervalMs; 0 forces an
     * immediate report.
     */
    public long lastLogTimeMs = 0;
    public int logIntervalMs = 6000;
    /**
     * Cumulative bytes from bandwidth samples since construction or the last stop, copied into
     * playbackStats.bytesReceived.
     */
    public long receivedBytes = 0;
    /**
     * Bandwidth meter estimate divided by 1024, reported as the download rate.
     */
    public long averageBitrate = 0;
    public long instantBitrate = 0;
    /**
     * Rebuilt in onTracksChanged under this object's lock; each list holds unique keys by the
     * keys' equals.
     */
    public ArrayList<AudioTrackKey> audioTracks = new ArrayList<>();
    public ArrayList<TextTrackKey> textTracks = new ArrayList<>();
    public int statsFlag = 0;
    /**
     * NEW_SESSION until the first move to READY, then NETWORK, so only the first buffering of a
     * session is reported as a new session.
     */
    public PlayerBufferingCause bufferingCause = PlayerBufferingCause.NEW_SESSION;
    /**
     * State and play flag as last seen in onPlayerStateChanged; used to detect transitions and by
     * getState instead of querying the player.
     */
    public int playbackState = Player.STATE_IDLE;
    public boolean  playWhenReady = false;
    /**
     * Chooses between a DASH and an HLS media source in loadRange.
     */
    public PlayerType playerType = PlayerType.DASH_EXO;

    /**
     * getTrackNames copies this list into an array.
     */
    public ArrayList<String> subtitleLanguages = new ArrayList<>();

    /**
     * Exo2Player constructor
     *
     * @param context The Android context.
     * @param config  The EngineConfig to initialize ExoPlayer
     * @param listener  The PlayerEvents that listen to PlayerState changes.
     * @param playerType  The type of ExoPlayer should be instantiated.
     *
     */
    public Exo2Player(Context context, EngineConfig config, PlayerEvents listener, PlayerType playerType)
            throws MediaException {
        // Listener validation happens right after this, before any receiver is registered, so a
        // rejected construction leaves no receiver behind.
        this.context = context;
        String languagePrefer = null;

        if (listener == null) {
            throw new MediaException(2147549188L, "Invalid Argument: observer is null");
        }
        this.listener = listener;

        // A null config is replaced by a default EngineConfig with a new OkHttpClient, so
        // sessionConfig itself is not null in the rest of the constructor.
        if (config != null) {
            sessionConfig = config;
        } else {
            sessionConfig = new EngineConfig(null, new OkHttpClient());
        }
        this.playerType = playerType;

        // Listens for connectivity and phone-state broadcasts; this registration and the
        // audio-capabilities one below are both undone in stop.
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkFilter.addAction("android.intent.action.PHONE_STATE");
        this.context.registerReceiver(networkReceiver, networkFilter);
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(this.context, this);
        audioCapabilitiesReceiver.register();

        // With a policy, constraints are chosen for the current network type first, and the
        // dropped-frame limits are then copied into the shared static fields.
        if (sessionConfig.policy != null) {
            this.config = sessionConfig.policy;
            networkType = StringUtils.getNetworkType(context);
            this.config.selectConstraint(networkType);
            droppedFrameThreshold = this.config.maxFrameDropAllowed;
            droppedFrameWindowMs = this.config.frameDropDetectionPeriodMs;
        }

        if (frameRateLimited) {
            this.config.maxFrameRate = frameRateLimit;
        }

        okHttpClient = config.okHttpClient;
        // A new shared meter starts from the policy's initial bitrate estimate, so the first
        // adaptive choice uses that figure until real samples arrive.
        bandwidthMeter = new DefaultBandwidthMeter.Builder(this.context)
                .setInitialBitrateEstimate(this.config.maxInitBitrate).setSlidingWindowMaxWeight(10000).build();
        // The HTTP factory reports transfers to the meter so its estimate follows actual
        // downloads, and it carries the session user agent.
        DefaultHttpDataSource.Factory httpDataSourceFactory =
                new DefaultHttpDataSource.Factory().setUserAgent(sessionUserAgent).setTransferListener(bandwidthMeter);
        // Generates the session id, stores it in sessionId and attaches it as a default header on
        // every request from this factory.
        httpDataSourceFactory.setDefaultRequestProperties(java.util.Collections.singletonMap("x-playback-session-id", sessionId = UUID.randomUUID().toString()));
        // Bandwidth samples are delivered on the main thread to onBandwidthSample.
        bandwidthMeter.addEventListener(mainHandler, this);

        // DefaultDataSourceFactory serves http(s) through the factory above and handles local
        // schemes such as file, asset and content itself.
        dataSourceFactory = new DefaultDataSourceFactory(
                this.context, (com.google.android.exoplayer2.upstream.TransferListener) bandwidthMeter, httpDataSourceFactory);
        // Without adaptation the selector keeps default parameters, so the audio channel, role and
        // language preferences built below are not applied.
        if (!this.config.adaptationEnabled) {
            trackSelector = new DefaultTrackSelector();
        } else {
            // Arguments are min duration for quality increase and max duration for quality
            // decrease from the policy, 25000 ms minimum retained after discard, 0.75 bandwidth
            // fraction and 0.75 buffered fraction to the live edge.
            adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(
                    this.config.minBufferShiftUpMs,
                    this.config.maxBufferShiftDownMs,
                    25000,
                    .75f,
                    .75f,
                    Clock.DEFAULT);

            boolean des;
            boolean surround;
            // Derives the audio preference from the configured track: for example DES_SURROUND
            // with surroundEnabled false gives des true and surround false, so channels are capped
            // at 2 and describes-video tracks are preferred.
            if (config.audioTrack != null) {
                MobiAudioTrackType audioTrackType = config.audioTrack.type;
                // check if DES enabled
                des = audioTrackType == MobiAudioTrackType.DES_STEREO
                        || audioTrackType == MobiAudioTrackType.DES_SURROUND;
                // check if surround enabled
                surround =  (audioTrackType == MobiAudioTrackType.DES_SURROUND
                        || audioTrackType == MobiAudioTrackType.SURROUND) && surroundEnabled;

                languagePrefer = config.audioTrack.language;
            } else {
                // With no configured audio track, surround follows the static flag and DES is not
                // preferred.
                surround = surroundEnabled;
                des = false;
            }

            DefaultTrackSelector.ParametersBuilder parametersBuilder = new DefaultTrackSelector.ParametersBuilder()
                    .setMaxAudioChannelCount(surround ? maxAudioChannels : 2)
                    .setPreferredAudioRoleFlags(des ? C.ROLE_FLAG_DESCRIBES_VIDEO : 0);

            if (languagePrefer != null) {
                parametersBuilder.setPreferredAudioLanguage(languagePrefer);
            }
            DefaultTrackSelector.Parameters parameters = parametersBuilder.build();

            trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
            trackSelector.setParameters(parameters);
        }

        // Buffer durations come from the policy in the order min, max, needed to start, needed
        // after rebuffer; time thresholds take priority over the byte target, and the allocator
        // trims memory on reset.
        LoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(new DefaultAllocator(true
                , C.DEFAULT_BUFFER_SEGMENT_SIZE)).setBufferDurationsMs(this.config.minBufferMs,
                this.config.maxBufferMs, this.config.initBufferMs, this.config.initReBufferMs)
                .setTargetBufferBytes(DefaultLoadControl.DEFAULT_TARGET_BUFFER_BYTES).setPrioritizeTimeOverSizeThresholds(true).build();

        // Widevine through the framework MediaDrm; multi-session follows
        // sessionConfig.initialized, and build(this) routes key and provisioning traffic to
        // executeKeyRequest and executeProvisionRequest.
        drmSessionManager = new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID,
                FrameworkMediaDrm.DEFAULT_PROVIDER).setMultiSession(sessionConfig != null && sessionConfig.initialized).build(this);

        if (sessionConfig != null) {
            // The decoder choice is made through the renderers factory of the player below.
            MediaCodecUtil.clearDecoderInfoCache();
        }

        window = new Timeline.Window();
        // Hardware decoding uses the default codec selector; otherwise the SoftwareCodecSelector
        // is given to the renderers factory.
        player = new SimpleExoPlayer.Builder(this.context, new DefaultRenderersFactory(this.context).setMediaCodecSelector(
                sessionConfig == null || sessionConfig.hardwareDecoder ? MediaCodecSelector.DEFAULT : new SoftwareCodecSelector()))
                .setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();

        // apply the timestamp adjustment directly on the video renderers
        long adjustValue = this.config.adjustValueMs;
        // A non-zero timestamp adjustment from the policy is only logged; no offset is applied to
        // rendering.
        if (player != null && adjustValue != 0) {
            logDebug("timestamp adjustment " + adjustValue + " ms is not supported by this ExoPlayer");
        }

        // These registrations route playback, video, analytics and metadata events to the
        // callbacks below.
        player.addListener(this);
        player.addVideoListener(this);
        player.addAnalyticsListener(new AnalyticsBridge(this));
        player.addMetadataOutput(this);

        // Disables all audio renderers through the track selector so no audio is decoded when the
        // config turns audio off.
        if (!config.audioEnabled) {
            setAudioRenderersEnabled(false);
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        // Unpacks the VideoSize and delegates to the four-argument overload, which updates the
        // view.
        onVideoSizeChanged(videoSize.width, videoSize.height, videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio);
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    /**
     * Blocks the calling thread in awaitSurface and returns the same view afterwards.
     */
    public static VideoView waitForSurface(VideoView view) {
        view.awaitSurface();
        return view;
    }

    /**
     * Null-safe, case-sensitive equality: two nulls match, a single null does not, and "en" does
     * not match "EN".
     */
    public final boolean languagesMatch(String first, String second) {
        if (first == second) {
            return true;
        }
        return first != null && first.equals(second);
    }

    /**
     * Builds the license body as {"request": base64(JSON)}, where the JSON holds sku_id, the
     * hashed device id, device data, the agent version, the security level from type, and the
     * base64 client challenge. Returns null when widevineConfig is null or JSON building fails.
     * Android's Base64.DEFAULT wraps output lines with newlines, and those newlines are kept in
     * both encoded layers.
     */
    public final byte[] buildWidevineRequest(final WidevineConfig widevineConfig, byte[] drmRequestData, int type) {
        // build drm request json body
        byte[] request = null;

        if (widevineConfig != null) {
            JSONObject DRMrequestBody = new JSONObject();
            JSONObject header = new JSONObject();
            try {

                DRMrequestBody.put("sku_id", skuId);

                DRMrequestBody.put("device_id", hashDeviceId(widevineConfig.deviceId));
                DRMrequestBody.put("device_type", widevineConfig.deviceType);

                DRMrequestBody.put("app_version", widevineConfig.appVersion);
                DRMrequestBody.put("drm_agent_version", "23.0");
                DRMrequestBody.put("security_level", type);

                DRMrequestBody.put("client_challenge", Base64.encodeToString(drmRequestData, Base64.DEFAULT));
                String base64EncodedChallenge = Base64.encodeToString(DRMrequestBody.toString().getBytes(),
                        Base64.DEFAULT);
                header.put("request", base64EncodedChallenge);

                request = header.toString().getBytes();
            } catch (org.json.JSONException ex) {
                logDebug("createWVKeyRequest failed:" + ex.getMessage());
            }
        }

        return (request);
    }

    /**
     * Unwraps a response shaped {"message": base64(JSON {"license": base64(license)})} and returns
     * the license bytes; null input or a JSON error yields null.
     */
    public final byte[] parseWidevineResponse(final byte[] drmResponse) {
        byte[] drmKey = null;
        if (null != drmResponse) {
            try {
                JSONObject obj = new JSONObject(new String(drmResponse));
                byte[] drm = Base64.decode(obj.getString("message"), Base64.DEFAULT);
                obj = new JSONObject(new String(drm));

                drmKey = Base64.decode(obj.getString("license"), Base64.DEFAULT);
            } catch (org.json.JSONException ex) {
                logDebug("handleAppWVKeyResponse failed:" + ex.getMessage());
            }
        }
        return drmKey;
    }

    /**
     * Returns the first renderer index of the given track type in the current mapped track info,
     * or -1 when no mapping exists yet or no renderer has that type.
     */
    public final int findRendererIndex(int type) {
        if (null != player) {
            MappingTrackSelector.MappedTrackInfo mappedInfo = trackSelector.getCurrentMappedTrackInfo();
            for (int rendererIndex = 0;
                 mappedInfo != null && rendererIndex < mappedInfo.getRendererCount(); ++rendererIndex) {
                int rendererType = mappedInfo.getRendererType(rendererIndex);
                if (rendererType == type) {
                    return rendererIndex;
                }
            }
        }
        return -1;
    }

    /**
     * Set the context of target videoView in ExoPlayer
     *
     * @param value VideoView Instance.
     */
    public void setVideoView2(VideoView value) throws MediaException {
        // Swaps the output view: the old view is detached, the new one is attached and receives
        // the video surface and subtitle output. Passing the current view does nothing; passing
        // null clears the surface and detaches subtitles.
        logDebug("waitForSurface setVideoView(" + value +") current = " + videoView+ Thread.currentThread().getName());
        if (videoView == value) {
            return;
        }
        if (videoView != null) {
            videoView.detachPlayer(this);
        }

        if (value != null) {
            value.attachPlayer(this);
        }
        videoView = value;

        SurfaceView surface = null;
        if (videoView != null) {
            surface = videoView.getSurfaceView();
            if (player != null) {
                player.setVideoSurfaceView(surface);
            }
            setSubtitleView(videoView.getSubtitleView());
        } else {
            if (player != null) {
                player.setVideoSurfaceView(null);
            }
            setSubtitleView((SubtitleView) null);
        }
    }

    /**
     * Retrieve the live edge from the DASH manifest.
     *
     * @return the live edge in seconds.
     */
    @Override
    public long getLiveEdgeSeconds() {
        // For DASH, returns the server clock in seconds minus the manifest's suggested
        // presentation delay: server time 1000 s and a delay of 30000 ms give 970. Any other
        // manifest, or no manifest, gives -1.
        Object manifestObject = player != null ? player.getCurrentManifest() : null;
        if (manifestObject != null && manifestObject instanceof DashManifest) {
            DashManifest dashManifest = (DashManifest) manifestObject;
            // live edge from the current server time and the manifest's live delay
            long timePlayedSinceLiveEdgeMs = TimeUtil.serverNowSeconds() - dashManifest.suggestedPresentationDelayMs / 1000;
            return timePlayedSinceLiveEdgeMs;
        } else {
            return -1;
        }
    }

    /**
     * SHA-256 of the id's bytes in the platform default charset, Base64-encoded with Android's
     * DEFAULT flags, including line wrapping; returns "" if SHA-256 is unavailable.
     */
    public static String hashDeviceId(String deviceID) {
        String id = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(deviceID.getBytes());

            id = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
        } catch (java.security.NoSuchAlgorithmException ex) {
            Log.w(tag, "getDeviceId failed:"+ex.getMessage());
        }
        return id;
    }

    /**
     * Execute the drm key request.
     *
     * @param p_uuid      The uuid of the drm service provider.
     * @param keyRequest  The request object that contains the request license url & requested data.
     * @param mediaProvidedLicenseServerUrl  not used.
     * @return The reponding drm key data.
     */
    @Override
    public byte[] executeKeyRequest(UUID p_uuid, ExoMediaDrm.KeyRequest keyRequest) {
        // Performs blocking network I/O for the DRM session. An empty license URL is built from
        // the WidevineConfig templates; when proxyEnabled is set, the raw challenge is sent and
        // the response returned as is, otherwise the challenge is wrapped by buildWidevineRequest
        // and the reply unwrapped by parseWidevineResponse.
        logDebug("executeKeyRequest" + keyRequest.getLicenseServerUrl());
        String defaultUrl = keyRequest.getLicenseServerUrl();
        boolean b64 = false;
        WidevineConfig widevineConfig= null;
        if (defaultUrl.isEmpty()) {
            SourceConfig config = sessionConfig.config;
            if (config instanceof  WidevineConfig) {
                widevineConfig = (WidevineConfig) config;

                // The template depends on whether the proxy string contains the literal checked
                // here: with it, the proxy path gains a fixed get_license suffix; without it, the
                // proxy URL is used alone. With proxying off, both branches use the full path
                // template.
                if (widevineConfig.wvClientProxy.contains("symerex")) {
                    defaultUrl = widevineConfig.expandTemplate(widevineConfig.proxyEnabled? "{wvclientproxy}/widevine/get_license":
                            "{wvclientproxy}/core/v5/drm/{carrier}/{product}/{version}/{profileid}/widevine/get_license");
                }
                else {
                    defaultUrl = widevineConfig.expandTemplate(widevineConfig.proxyEnabled ? "{wvclientproxy}" :
                            "{wvclientproxy}/core/v5/drm/{carrier}/{product}/{version}/{profileid}/widevine/get_license");
                }
                b64 = widevineConfig.proxyEnabled == true;
            }
        }

        byte[] resp = null;
        try {
            String token = null;
            // A token from the listener takes priority; accessToken is the fallback, and the token
            // actually used is stored back after the request.
            if (listener != null) {
                token = listener.resolveUrl(this);
            }

            if (token == null) {
                token = accessToken;
            }

            Log.d("DRM", "OnKeyRequest lUrl="+ defaultUrl);
            Log.d("DRM", "OnKeyRequest token present="+ (token != null));
            Map<String, String> requestProperties = new HashMap<String, String>();
            requestProperties.put("Content-Type", "application/json");
            requestProperties.put("Authorization", "Bearer " + token);

            // One attempt plus up to three retries, so at most four requests; only a null response
            // is retried, while an IOException jumps straight to the catch block.
            int retry = 3;

            byte[] data = b64 ? keyRequest.getData()
                    : buildWidevineRequest(widevineConfig, keyRequest.getData(), 3);
            logDebug("executeKeyRequest " + defaultUrl);
            HttpDataSource.Factory factory = new DefaultHttpDataSource.Factory().setUserAgent(sessionUserAgent);
            resp = HttpFetcher.fetchBytes(factory, defaultUrl, data, requestProperties);
            while (resp == null && retry > 0) {
                Log.d("DRM", "executePost retry=" + retry);
                // A fresh factory is created for each retry.
                factory = new DefaultHttpDataSource.Factory().setUserAgent(sessionUserAgent);
                resp = HttpFetcher.fetchBytes(factory, defaultUrl, data, requestProperties);
                retry--;
            }
            accessToken = token;

            // In pass-through mode the response is encoded and decoded again, which returns the
            // same bytes.
            resp = b64 ?
                    Base64.decode(Base64.encodeToString(resp, Base64.DEFAULT), Base64.DEFAULT)
                    : parseWidevineResponse(resp);

        } catch (IOException e) {
            // Network failures are reported to the listener as a GetLicenseException, and null is
            // returned to the DRM session.
            GetLicenseException e2 = new GetLicenseException(e, "Get license failed.");
            if (listener != null) {
                listener.onPlayerError(this, e2);
            }
        }

        return resp;
    }

    /**
     * Execute the drm provision request.
     *
     * @param p_uuid          The uuid of the drm service provider.
     * @param provisionRequest The request object that contains the request provisioning url & requested data.
     * @return The reponding drm key data.
     */
    @Override
    public byte[] executeProvisionRequest(UUID p_uuid, ExoMediaDrm.ProvisionRequest provisionRequest) {
        // Fetches a provisioning response. An empty default URL is replaced by the configured
        // proxy URL; IO errors are dropped silently and null is returned.
        logDebug(" executeProvisionRequest" + provisionRequest.getDefaultUrl());
        byte[] resp = null;
        String defaultUrl = provisionRequest.getDefaultUrl();

        if (defaultUrl.isEmpty()) {
            SourceConfig config = sessionConfig.config;
            if (config instanceof  WidevineConfig) {
                defaultUrl = ( (WidevineConfig)config).wvClientProxy;
            }
        }

        // The signed request is appended as a query parameter with '&', so the URL is expected to
        // carry a query string already; the request body sent is empty.
        String post = defaultUrl+"&signedRequest=" + new String(provisionRequest.getData());
        try {
            Log.d("DRM", "OnProvisionRequest lUrl=" + post);
            HttpDataSource.Factory factory = new DefaultHttpDataSource.Factory().setUserAgent(sessionUserAgent);
            resp = HttpFetcher.fetchBytes(factory, post, new byte[]{}, null);
        } catch (IOException e) {
        }

        return resp;
    }

    /**
     * Gets the current volume of ExoPlayer.
     *
     * @return The current volume of ExoPlayer.
     */
    @Override
    public float getSpeed() {
        return player != null ? player.getVolume() : 1.0f;
    }

    /**
     * Gets the start time of the current window.
     *
     * @return The start time of the current window.
     */
    public final long getWindowStartMs() {
        // Returns the current window's wall-clock start in ms, as DASH live windows report it; an
        // empty timeline, an unset start time (typical for on-demand content) or no player gives
        // 0.
        long windowStartMs = 0;
        if (null != player) {
            Timeline timeline = player.getCurrentTimeline();
            if (!timeline.isEmpty()) {
                Timeline.Window window = timeline.getWindow(player.getCurrentWindowIndex(),
                        this.window);
                windowStartMs = window.windowStartTimeMs;
            }
            if (windowStartMs == C.TIME_UNSET) {
                windowStartMs = 0;
            }
        }

        return windowStartMs;
    }

    /**
     * Gets the current playing position.
     *
     * @return The current playing position in milliseconds, including the start time of the current window.
     */
    @Override
    public long getPosition() {
        // Adds the window start to the player position, so live positions come out as wall-clock
        // milliseconds and on-demand ones as plain offsets; -1 only when there is no player.
        long position = -1;

        if (null != player) {
            long startTime = getWindowStartMs();
            position = player.getCurrentPosition() + startTime;
        }

        return position;
    }

    // AudioCapabilitiesReceiver.Listener methods
    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {

        // Any of AC-3, E-AC-3, DTS or DTS-HD support sets the shared surround flag; this callback
        // does not clear it, and only players built afterwards read the new value.
        if (audioCapabilities.supportsEncoding(C.ENCODING_AC3)
                || audioCapabilities.supportsEncoding(C.ENCODING_E_AC3)
                || audioCapabilities.supportsEncoding(C.ENCODING_DTS)
                || audioCapabilities.supportsEncoding(C.ENCODING_DTS_HD))  {
            surroundEnabled = true;
        }
        logDebug("onAudioCapabilitiesChanged:" + audioCapabilities.toString());
    }

    // AudioRendererEventListener methods
    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        logDebug("onAudioDecoderInitialized "+decoderName+","+initializedTimestampMs+","+initializationDurationMs);
        // Matches the platform raw decoder name case-insensitively; setPlaybackSpeed uses this
        // flag.
        rawAudioDecoder = decoderName.equalsIgnoreCase("OMX.google.raw.decoder");
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {
        logDebug("onAudioDisabled "+counters);
    }

    @Override
    public void onAudioEnabled(DecoderCounters counters) {
        logDebug("onAudioEnabled " + counters.toString());
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        logDebug("onAudioInputFormatChanged " + ((null != format ? format.toString() : " null format ")));
        // Audio format changes update the audio fields of the stats and trigger an immediate stats
        // report.
        if (null != format) {
           recordFormatStats(format);
        }
    }

    public void onAudioSessionId(int i) {
        logDebug("onAudioSessionId "+i);
    }

    @Override
    public void onAudioUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        logDebug("onAudioSinkUnderrun "+bufferSize+","+bufferSizeMs+","+elapsedSinceLastFeedMs);
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
        // Bytes accumulate across samples; the average is the meter estimate in bits/s divided by
        // 1024. For example, 750000 bytes in 6000 ms gives 750000*8000/6000/1024 = 976, and a zero
        // elapsed time gives 0 instead of dividing by zero.
        receivedBytes += bytes;

        averageBitrate = bitrateEstimate/1024;
        if (elapsedMs == 0) {
            instantBitrate = 0;
        } else {
            instantBitrate = (bytes*8000)/elapsedMs/1024;
        }

        logVerbose("onBandwidthSample received bytes = " +  receivedBytes + " instant bitrate = " + instantBitrate + " average bitrate = " + averageBitrate);
    }

    // DefaultDrmSessionManager.EventListener methods
    @Override
    public void onDrmKeysLoaded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        logDebug(" onDrmKeysLoaded");
    }

    @Override
    public void onDrmKeysRemoved(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        logDebug("onDrmKeysRemoved");
    }

    @Override
    public void onDrmKeysRestored(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        logDebug("onDrmKeysRestored");
    }

    @Override
    public void onDrmSessionManagerError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, Exception error) {
        // DRM session errors are wrapped in a MediaException and passed to the listener as player
        // errors.
        logDebug("onDrmSessionManagerError" + error + ":" + error.getCause());
        MediaException p_exception = new MediaException(error);
        if (listener != null) {
            listener.onPlayerError(this, p_exception);
        }
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        logDebug("onDroppedFrames "+count+","+elapsedMs);

        // A report longer than the window restarts counting from that report's frames with zero
        // duration; otherwise frames and time accumulate. With threshold 150 and window 300000 ms,
        // reports of 100 frames in 2000 ms and then 60 in 1000 ms reach 160 in 3000 ms, which
        // applies the cap.
        if (elapsedMs > droppedFrameWindowMs) {
            droppedFrameCount = count;
            droppedFrameDurationMs = 0;
        } else {
            droppedFrameCount += count;
            droppedFrameDurationMs += elapsedMs;
        }

        if (droppedFrameCount >= droppedFrameThreshold && droppedFrameDurationMs <= droppedFrameWindowMs) {
            // Caps the selector's maximum video frame rate at frameRateLimit, 30 as an int, then
            // resets the counters so the next detection starts fresh.
            trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoFrameRate((int) frameRateLimit));
            droppedFrameCount = 0;
            droppedFrameDurationMs = 0;
            frameRateLimited = true;
            logDebug("onDroppedFrames reached threshHold and Frame rate will be limited to 30FPS");
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        logDebug("onLoadingChanged "+isLoading);
    }

    @Override
    public void onMetadata(Metadata data) {
        // Each metadata entry is cast to EventMessage, so this expects emsg events; its scheme URI
        // and payload go to the listener.
        if (listener != null) {
            for (int i = 0; i < data.length(); ++i) {
                EventMessage event = (EventMessage) data.get(i);
                listener.onResponse(this, event.schemeIdUri, event.messageData);
            }
        }

        logDebug("onMetadata "+data);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        logDebug("onPlaybackParametersChanged "+playbackParameters);
    }

    public void onPlaybackPositionUpdate(long positionMs) {

        long now = System.currentTimeMillis();

        if (listener != null) {
            // Progress is reported in seconds including the window start, so live streams report
            // wall-clock seconds.
            listener.onProgress(this, (getWindowStartMs() + positionMs) / 1000L);

            // Sends a stats report at most once per logIntervalMs, using the last known formats.
            if (lastLogTimeMs == 0 || now - lastLogTimeMs >= logIntervalMs) {
                recordFormatStats(null);
                lastLogTimeMs = now;
            }
        }

        // Reads the clock again after the listener calls, which may have taken time, before
        // testing the bitrate sampling interval.
        now = System.currentTimeMillis();

        if (lastBitrateUpdateMs == 0 || now - lastBitrateUpdateMs > bitrateSampleIntervalMs) {
            if (bitrateHistory.size() > bitrateSampleCount) {
                bitrateHistory.remove(0);
            }

            // Appends the latest video bitrate, then averages the whole history: samples 2000,
            // 3000 and 4000 give an average of 3000.
            bitrateHistory.add(Long.valueOf(playbackStats.videoBitrate));

            int count = bitrateHistory.size();
            if (0 == count) {
                playbackStats.avgVideoBitrate = 0;
            }
            else {
                long totalBitrate = 0;
                for (Long bitrate: bitrateHistory) {
                    totalBitrate += bitrate;
                }
                playbackStats.avgVideoBitrate = totalBitrate/bitrateHistory.size();
            }

            logDebug("updateAvgVideoBitrate to: "+playbackStats.avgVideoBitrate);

            lastBitrateUpdateMs = now;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // An audio sink init failure turns off surround for players built later; the error is
        // still reported below.
        if (error.getCause() instanceof AudioSink.InitializationException) {
            if (surroundEnabled) {
                surroundEnabled = false; // Turn surround off
            }
        }

        MediaException p_exception = new MediaException(error.getCause());
        logDebug("onPlayerError ="+ p_exception.getMessage());

        // Falling behind the live window is reported through onSourceLoaded instead of as an
        // error.
        if (error.getCause() instanceof BehindLiveWindowException) {
            if (listener != null) {
                listener.onSourceLoaded(this);
            }
        } else {
            if (listener != null) {
                listener.onPlayerError(this, p_exception);
            }
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        logDebug("onPlayerStateChanged newState =" + playbackState
                + " playWhenReady=" + playWhenReady);

        // Notifications fire only on a change from the stored state, so repeated callbacks with
        // the same state produce none, apart from the play-flag case in the else branch.
        if (this.playbackState != playbackState) {
            if (playbackState == Player.STATE_ENDED) {
                if (listener != null) {
                    listener.onPlayerReady(this);
                }
            }
            else if (playbackState == Player.STATE_BUFFERING) {
                // Buffering is reported only when coming from READY or IDLE, with the current
                // cause: NEW_SESSION the first time, NETWORK after any READY.
                if (this.playbackState == Player.STATE_READY
                        || this.playbackState == Player.STATE_IDLE) {
                    if (listener != null) {
                        listener.onPlayerBuffering(this, bufferingCause);
                    }
                }
            }
            else if (playbackState == Player.STATE_READY) {
                if (this.playbackState == Player.STATE_BUFFERING
                        || this.playbackState == Player.STATE_IDLE) {
                    this.bufferingCause = PlayerBufferingCause.NETWORK;
                    if (listener != null) {
                        listener.onPlayerCompleted(this);
                        // onPlayerStarted follows only when the player is set to play when ready.
                        boolean playWhenReadyIntended = player.getPlayWhenReady();
                        if (playWhenReadyIntended) {
                            listener.onPlayerStarted(this);
                        }
                    }
                }
            }
        } else {
            // With the state unchanged at READY, a switch of playWhenReady from false to true
            // reports a start.
            if (playbackState == Player.STATE_READY && playWhenReady && playWhenReady != this.playWhenReady) {
                if (listener != null) {
                    listener.onPlayerStarted(this);
                }
            }
        }
        // Stored after the checks so that each comparison above sees the previous values.
        this.playbackState = playbackState;
        this.playWhenReady = playWhenReady;
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        logDebug("onPositionDiscontinuity reason=" + reason);
    }

    @Override    // VideoRendererEventListener
    public void onRenderedFirstFrame(Object surface, long renderTimeMs) {
        logDebug("onRenderedFirstFrame "+surface.toString());
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        logDebug("onRepeatModeChanged " + repeatMode);
    }

    @Override
    public void onSeekProcessed() {
        logDebug("onSeekProcessed ");
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        logDebug("onShuffleModeEnabledChanged " + shuffleModeEnabled);
    }

    // Player.EventListener methods
    @Override
    public void onTimelineChanged(Timeline newTimeline, Object mainfest, int reason) {
        logVerbose("onTimelineChanged "
                + timeline + ":" + newTimeline + ":" + pendingSeek + ":" + pendingSeekPositionMs);

        // Empty timelines are ignored, so seekTo2 keeps deferring until real window data exists.
        if (!newTimeline.isEmpty()) {
            timeline = newTimeline;

            // handle pending seek
            if (pendingSeek) {
                // If the replayed seek throws, pendingSeek stays true and the seek is tried again
                // on the next timeline change.
                try {
                    seekTo2(pendingSeekPositionMs);
                    pendingSeek = false;
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        logDebug("onTracksChanged "+trackGroups.length+":"+trackSelections.length);

        boolean captionFound = false;
        Format audioFormat = null;
        boolean audioFound = false;

        // First pass over the active selections finds the selected audio format and whether a
        // caption track is selected; caption selections are reported to the listener by MIME type.
        for (int i = 0; i < trackSelections.length; ++i) {
            TrackSelection selection = trackSelections.get(i);
            Format format = selection instanceof ExoTrackSelection ?
                    ((ExoTrackSelection) selection).getSelectedFormat(): null;
            if (format == null) {
                continue;
            }

            // keep track of current audio track
            if (format != null && format.sampleMimeType != null) {
                if (format.sampleMimeType.contains("audio")) {
                    audioFormat = format;
                    audioFound = true;
                } else if (isCaptionMimeType(format.sampleMimeType)) {
                    if (listener != null) {
                        // notify the listener of the selected caption track
                        listener.onMessage(this, format.sampleMimeType);
                        captionFound = true;
                    }
                }
            }
        }

        // Without a selected audio track the method returns here, leaving the track lists and
        // listener unchanged.
        if (!audioFound) {
            return;
        }

        AudioTrackKey currentAudioTrack = new AudioTrackKey(audioFormat.language, getAudioTrackType(audioFormat));
        // check for passthrough
        // Passthrough (non-AAC) is chosen by the audio sink from the device's audio capabilities.
        logDebug("audio passthrough " + (audioFormat.codecs != null && !audioFormat.codecs.startsWith("mp4a")));

        // The lists are cleared and refilled under this object's lock, so another synchronized
        // method on this object never sees them half-built.
        synchronized (this) {
            // keep track of available audiotracks and subtitle tracks
            audioTracks.clear();
            textTracks.clear();
            for (int i = 0; i < trackGroups.length; ++i) {
                TrackGroup trackGroup = trackGroups.get(i);
                for (int j = 0; j < trackGroup.length; j++) {
                    Format format = trackGroup.getFormat(j);
                    if (format != null && format.sampleMimeType != null) {
                        if (format.sampleMimeType.contains("audio")) {
                            AudioTrackKey track = new AudioTrackKey(format.language, getAudioTrackType(format));
                            if (!audioTracks.contains(track)) {
                                audioTracks.add(track);
                            }
                        } else if (isCaptionMimeType(format.sampleMimeType)) {
                            TextTrackKey track = new TextTrackKey(format.language, format.sampleMimeType);
                            if (!textTracks.contains(track)) {
                                textTracks.add(track);
                            }
                        }
                    }
                }
            }
        }

        // handle subtitle language
        TextTrackKey currentTextTrack = null;
        // When no caption is selected, the first known text track's language is used to build a
        // selection override for the text renderer.
        if (!captionFound) {
            if (textTracks != null && textTracks.size() > 0) {
                currentTextTrack = textTracks.get(0);
                String selectLanguageTag = currentTextTrack.language;
                if (null != player) {
                    MappingTrackSelector.MappedTrackInfo mappedInfo = trackSelector.getCurrentMappedTrackInfo();
                    if (mappedInfo != null) {
                        int rendererIndex = findRendererIndex(C.TRACK_TYPE_TEXT);
                        TrackGroupArray rendererTrackGroups = mappedInfo.getTrackGroups(rendererIndex);
                        int groupIndex = -1;
                        int trackIndex = -1;

                        // if no subtitle track is selected, select the track matching the first known language
                        for (int i = 0; trackIndex < 0 && i < rendererTrackGroups.length; i++) {
                            for (int j = 0; j < rendererTrackGroups.get(i).length; j++) {
                                if (languagesMatch(selectLanguageTag,
                                        rendererTrackGroups.get(i).getFormat(0).language)) {
                                    trackIndex = j;
                                    break;
                                }
                            }
                            groupIndex = i;
                        }

                        if (groupIndex != -1) {
                            DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(
                                    groupIndex, trackIndex);
                            trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(rendererIndex, rendererTrackGroups, selectionOverride));
                        }
                    }
                }

                listener.onMessage(this, currentTextTrack.type);
            }
        }

        // The listener receives the deduplicated audio list together with the currently selected
        // audio track.
        if (listener != null) {
            listener.onVariantsChanged(this, audioTracks, currentAudioTrack);
        }
    }

    @Override    // VideoRendererEventListener
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs,
                                          long initializationDurationMs) {
        logDebug("onVideoDecoderInitialized "+decoderName+","+initializedTimestampMs+","+initializationDurationMs);
    }

    @Override    // VideoRendererEventListener
    public void onVideoDisabled(DecoderCounters counters) {
        logDebug("onVideoDisabled "+counters);
    }

    @Override    // VideoRendererEventListener
    public void onVideoEnabled(DecoderCounters counters) {
        logDebug("onVideoEnabled "+counters);
    }

    @Override    // VideoRendererEventListener
    public void onVideoInputFormatChanged(Format format) {
        logDebug("onVideoInputFormatChanged "+(null != format ? format.toString(): " null format"));
        if (null != format) {
            recordFormatStats(format);
        }
    }

    @Override    // VideoRendererEventListener
    public void onVideoSizeChanged(int width, int height, int rotationDegrees,
                                   float pixelWidthHeightRatio) {
        logDebug("onVideoSizeChanged "+width + "x"+height+" RotationDegree: "+rotationDegrees+" ratio: "+pixelWidthHeightRatio + " videoview="+videoView);
        // The view is read once into a local, so a concurrent setVideoView2 cannot change it in
        // the middle of this update.
        VideoView view = videoView;
        if (view != null) {
            VideoView.log("setVideoResolution " + width + ":" + height);
            view.videoWidth = width;
            view.videoHeight = height;
            // Aspect ratio is width over height, so 1920x1080 gives about 1.778; a layout pass is
            // requested only when the ratio changes.
            float aspectRatio = (float) width / height;
            if (view.aspectRatio != aspectRatio) {
                view.aspectRatio = aspectRatio;
                view.requestLayout();
            }
        }
    }

    /**
     * Pauses the player.
     */
    @Override
    public void pause() {
        logDebug("handlePause");
        // Playback stops advancing but the player and its buffers are kept, so play() can resume.
        player.setPlayWhenReady(false);
        if (listener != null) {
            listener.onPlayerStopped(this);
        }
    }

    /**
     * stop and release the player.
     */
    @Override
    public void stop() {
        // Releases the screen lock through the context cast to Activity, so the player must have
        // been built with an Activity context.
        if (ScreenLockManager.instance == null) {
            ScreenLockManager.instance = new ScreenLockManager();
        }
        ScreenLockManager.instance.release((Activity) context);
        logDebug("handleStop");
        // The player is released here and the field is final, so this instance cannot play again
        // after stop.
        player.stop();
        player.removeListener(this);
        player.release();

        // Session counters and the timeline are reset, so a stale pending seek is not replayed.
        lastLogTimeMs = 0;
        receivedBytes = 0;
        averageBitrate = 0;
        timeline = null;
        pendingSeek = false;

        if (videoView != null) {
            videoView.detachPlayer(this);
        }
        videoView = null;


        if (networkReceiver != null) {
            // Unregistering twice throws IllegalArgumentException; that case is logged, and the
            // field is nulled in any case so later calls skip this step.
            try {
                context.unregisterReceiver(networkReceiver);
            } catch (IllegalArgumentException ignored) {
                logDebug("networkListener already unregistered");
            } finally {
                networkReceiver = null;
            }
        }

        if (audioCapabilitiesReceiver != null) {
            try {
                audioCapabilitiesReceiver.unregister();
            } catch (IllegalArgumentException ignored) {
                logDebug("mAudioCapabilitieReceiver not/already unregistered");
            } finally {
                audioCapabilitiesReceiver = null;
            }
        }

        // The listener is notified once and then dropped, so callbacks arriving after stop do not
        // reach it.
        if (listener != null) {
            listener.onPlayerPrepared(this);
            listener = null;
        }

        // Detaches this instance from the shared static meter.
        bandwidthMeter.removeEventListener(this);
    }

    /**
     * Called when the first frame is rendered.
     */
    @Override
    public void onRenderedFirstFrame() {

        logDebug("onRenderedFirstFrame");
    }

    // Caption Options
    /**
     * Gets the captions tracks.
     *
     * @return The caption track desriptions as string array.
     */
    @Override
    public synchronized String[] getTrackNames() {
        // Returns null rather than an empty array when no subtitle languages are known; the copy
        // is taken under this object's lock.
        if (subtitleLanguages.size() == 0) {
            return null;
        }

        String[] tracks = new String[subtitleLanguages.size()];
        int index = 0;
        for (String track: subtitleLanguages) {
            tracks[index] = track;
            index++;
        }

        return tracks;
    }

    public final boolean isCaptionMimeType(String mimeType) {
        // Caption formats recognized here are CEA-608, CEA-708, TTML, WebVTT and MP4-embedded
        // WebVTT; other text MIME types are not listed as captions.
        return MimeTypes.APPLICATION_CEA608.equals(mimeType)
                || MimeTypes.APPLICATION_CEA708.equals(mimeType)
                || MimeTypes.APPLICATION_TTML.equals(mimeType)
                || MimeTypes.TEXT_VTT.equals(mimeType)
                || MimeTypes.APPLICATION_MP4VTT.equals(mimeType);
    }


    /**
     * Get player state.
     * @return player statues in terms of PlayState.
     */
    @Override
    public PlayerState getState() {
        // Uses the state stored by onPlayerStateChanged: buffering or ready while set to play
        // gives PLAY, any state while not set to play gives PAUSED, and IDLE or ENDED while set to
        // play gives CLOSED.
        if ((playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_READY)
                && playWhenReady) {
            return PlayerState.PLAY;
        }

        if (!playWhenReady) {
            return PlayerState.PAUSED;
        }

        return PlayerState.CLOSED;
    }

    public final void logVerbose(String message) {
        // logging is only enabled when the session config provides a log listener
        if ((null == sessionConfig ? null : sessionConfig.listener) ==  null) {
            return;
        }

        // Verbose messages go to the remote log hub under this class's tag.
        RemoteLogHub.getInstance().log(tag, EventConstants.LogLevel.VERBOSE, message);
    }

    public final void logDebug(String message) {
        // logging is only enabled when the session config provides a log listener
        if ((null == sessionConfig ? null : sessionConfig.listener) ==  null) {
            return;
        }

        RemoteLogHub.getInstance().log(tag, EventConstants.LogLevel.DEBUG, message);
    }

    /**
     * Enables captions with the given style options.
     * @param captionOptions The caption style options.
     */
    @Override
    public void setCaptionOptions(CaptionOptions captionOptions) {

        logDebug("enableCaptions "+captionOptions);

        // The options are cast to CaptionStyleOptions, so other CaptionOptions types cannot be
        // passed here.
        CaptionStyleOptions subtitleOptions = (CaptionStyleOptions)captionOptions;
        SubtitleView view = videoView != null ? videoView.getSubtitleView() : null;
        if(view != null) {
            if (subtitleOptions != null) {
                // Embedded styles and font sizes are turned off so the chosen style wins; the text
                // fraction is the scale times 0.0533, which is 0.0533 of the view height at scale
                // 1.0.
                view.setApplyEmbeddedStyles(false);
                view.setApplyEmbeddedFontSizes(false);
                view.setStyle(CaptionStyleCompat.createFromCaptionStyle(subtitleOptions.captionStyle));
                view.setFractionalTextSize(subtitleOptions.textScale * 0.0533f);
            }

            // Visibility and relayout are posted to the main thread, and videoView is checked
            // again there because it may have been cleared before the post runs.
            mainHandler.post(() -> {
                    if (videoView != null) {
                        view.setVisibility(View.VISIBLE);
                        VideoView target = videoView;
                        new Handler(Looper.getMainLooper()).post(new LayoutRefresher(target, target));
                    }
                }
            );
        }

        // Set even when no view exists yet, so a view attached later by setSubtitleView starts
        // visible.
        captionsEnabled = true;

    }

    /**
    * Disables captions.
    */
    @Override
    public void release() {
        logDebug(" disableCaptions()");
        // Hides the current subtitle view on the main thread and clears the flag, so a later view
        // starts hidden.
        SubtitleView view = videoView != null ? videoView.getSubtitleView() : null;
        if( view != null) {
            mainHandler.post(() -> {
                view.setVisibility(View.INVISIBLE);
            });
        }
        captionsEnabled = false;
    }

    public final void setSubtitleView(SubtitleView view) {
        if (player != null) {
            // Registers the view as a text output of the player; outputs added by earlier calls
            // are not removed here.
            player.addTextOutput(view);
        }

        if (view != null) {
            view.setVisibility(captionsEnabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final synchronized void recordFormatStats(Format format) {
        // Audio formats update the audio stats and video formats the video stats; a null or other
        // format updates only the shared byte and rate fields before reporting.
        if (null != format && format.sampleMimeType != null && format.sampleMimeType.startsWith("audio")) {
            playbackStats.setAudioVariant((null != format.id ? format.id: ""));

            playbackStats.setAudioBitrate(format.bitrate);
            playbackStats.setAudioChannels(format.channelCount);
            playbackStats.setAudioSampleRate(format.sampleRate);
            playbackStats.setAudioCodec((null != format.codecs ? format.codecs: ""));

            playbackStats.setAudioLanguage((null != format.language ? format.language: ""));
        } else if (null != format && format.sampleMimeType != null && format.sampleMimeType.startsWith("video")) {
            playbackStats.setVideoVariant((null != format.id ? format.id: ""));

            // Video bitrate is stored as bits/s divided by 1024: 3000000 becomes 2929.
            // onPlaybackPositionUpdate samples this value for the average.
            playbackStats.videoBitrate = format.bitrate/1024;
            playbackStats.setVideoFrameRate(format.frameRate);
            playbackStats.setVideoWidth(format.width);
            playbackStats.setVideoHeight(format.height);

            playbackStats.setVideoCodec((null != format.codecs ? format.codecs: ""));
        }

        playbackStats.bytesReceived = receivedBytes;
        playbackStats.setDownloadRate(averageBitrate);

        playbackStats.setTotalDroppedFrames(statsFlag);

        // Each call reports the whole stats object to the listener.
        if (listener != null) {
            listener.onStreamInfo(this, playbackStats);
        }
    }

    /**
     * Loads the media stream from the designated url into this player's video view.
     *
     * @param url The url of the media source.
     * @param vv The target videoView.
     */
    @Override
    public void load(String url, VideoView vv) throws MediaException {
        // -1 for both bounds means the whole stream, with no initial seek.
        loadRange(url, vv, -1, -1);
    }

    /**
     * Loads the media stream from the designated url into this player's video view
     * between the given start time and ending time.
     *
     * @param url The url of the media source.
     * @param vv The target videoView.
     * @param startTime The startTime of the clip.
     * @param endTime The endTime of the clip.
     */
    @Override
    public void loadRange(String url, VideoView vv, long startTime, long endTime) throws MediaException {
        logDebug("handlePlay "+url + " startTime=" +  startTime + " endTime =" + endTime+" view="+vv);

        if (ScreenLockManager.instance == null) {
            ScreenLockManager.instance = new ScreenLockManager();
        }
        // Holds a screen lock through the Activity context while playing; stop releases it.
        ScreenLockManager.instance.acquire((Activity) context);
        BaseMediaSource source = null;
        // Clearing the timeline here makes any start seek below wait until the new source reports
        // a timeline.
        timeline = null;
        pendingSeek = false;

        // A player type other than DASH_EXO or HLS_EXO leaves the source null.
        if (playerType == PlayerType.DASH_EXO) {
            source = new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory), dataSourceFactory)
                    .setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(Uri.parse(url.toString())));

        } else if (playerType == PlayerType.HLS_EXO) {
            source = new HlsMediaSource.Factory(dataSourceFactory)
                    .setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(Uri.parse(url.toString())));
        }
        mediaSource = source;

        // Since the timeline was just cleared, this seek is stored as pending and replayed in
        // onTimelineChanged.
        if (startTime > 0) {
            seekTo2(startTime);
        }

        // Prepares and starts playback at once; the video view is attached asynchronously below,
        // so decoding can start before a surface exists.
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);

        // Waiting for the surface runs on the io scheduler, and setVideoView2 then runs on the
        // main thread.
        Single.fromCallable(new VideoViewTask(vv))   //Obtain a Single from a Callable emitting the VideoView
                .subscribeOn(Schedulers.io())        //Schedule the job on Input/Output scheduler
                .observeOn(AndroidSchedulers.mainThread()) //Continue on the main thread after running in Schedulers.io
                .subscribe(videoView -> { //Bind the VideoView when the Single completes
                    try {
                        //on the main thread because UI / graphic manipulations should be on the Android main UI thread
                        this.setVideoView2(videoView);
                    } catch (MediaException e) {
                        logDebug("Failed to setvideoview "+e.getMessage());
                    }
                });
    }

    /**
     * Resumes playback.
     */
    @Override
    public void play() {
        logDebug("handleResume");
        // Sets the player to play when ready; state listeners observe the resulting transition.
        player.setPlayWhenReady(true);

        if (getState() == PlayerState.PLAY || getState() == PlayerState.PAUSED) {
            if (listener != null) {
                listener.onPlayerPaused(this);
            }
        }
    }

    /**
     * Updates the drm access token.
     *
     * @param dataSource The access token.
     */
    @Override
    public void setDataSource(String dataSource) {
        logDebug("updateAccessToken");
        // Stored as the fallback bearer token for later license requests.
        this.accessToken = dataSource;
    }

    /**
     * Sets the volume of the player.
     * .
     * @param speed The volume.
     */
    @Override
    public void setPlaybackSpeed(float speed) {
        if (player != null) {

            // With the raw audio decoder, a value of 0 disables every audio renderer and any other
            // value enables them again; the value is also passed to setVolume.
            if (rawAudioDecoder) {
                setAudioRenderersEnabled(speed != 0.0 ? true : false);
            }

           player.setVolume(speed);
        }
    }

    @Override
    public void selectAudioTrack(AudioTrackKey track) {
        MobiAudioTrackType trackType = track.type;
        String selectLanguageTag =  track.language;
        logDebug("select audio type: " + trackType.type + " language: " + selectLanguageTag);

        if (null != player) {
            MappingTrackSelector.MappedTrackInfo mappedInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedInfo == null) {
                return;
            }
            int rendererIndex = findRendererIndex(C.TRACK_TYPE_AUDIO);
            TrackGroupArray rendererTrackGroups = mappedInfo.getTrackGroups(rendererIndex);
            int trackIndex = -1;
            int groupIndex = -1;

            // A group qualifies when its first format's accessibility channel matches the DES
            // request: a set channel for a type containing "des", no channel otherwise. Within the
            // qualifying group, a track is chosen by channel count (more than 2 for surround, at
            // most 2 for stereo) and language.
            for (int j = 0; trackIndex < 0 && j < rendererTrackGroups.length; j++) {
                // check if track contains DES
                int accessibilityChannel = rendererTrackGroups.get(j).getFormat(0).accessibilityChannel;
                boolean desTrack = accessibilityChannel != Format.NO_VALUE;

                if ((trackType.type.contains("des") && desTrack)
                        || (!trackType.type.contains("des") && !desTrack)) {
                    groupIndex = j;
                }

                if (groupIndex != -1) {
                    for (int i = 0; i < rendererTrackGroups.get(groupIndex).length; i += 1) {
                        // check current audio format
                        int channels = rendererTrackGroups.get(groupIndex).getFormat(i).channelCount;
                        String language = rendererTrackGroups.get(j).getFormat(0).language;
                        // check type of audio required and language
                        if (((trackType.type.contains("surround") && channels > 2)
                                || (trackType.type.contains("stereo") && channels <= 2))
                                && languagesMatch(selectLanguageTag, language)) {
                            trackIndex = i;
                            break;
                        }
                    }
                }
            }

            // The override is applied to the audio renderer's groups, and the chosen track's codec
            // is logged as passthrough or AAC.
            if (groupIndex != -1) {
                DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(
                        groupIndex, trackIndex);
                trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(rendererIndex, rendererTrackGroups,
                        selectionOverride));

                // check current audio format
                String codecs = rendererTrackGroups.get(groupIndex).getFormat(trackIndex).codecs;
                // Passthrough (non-AAC) is chosen by the audio sink from the device's audio capabilities.
                logDebug("audio passthrough " + (codecs != null && !codecs.startsWith("mp4a")));

            }

        }
    }

    @Override
    public void seekTo2(long seekTimeMS) throws MediaException {
        logDebug("handleSeek to " + seekTimeMS);
        // Without a timeline, the position is stored and replayed by onTimelineChanged.
        if (timeline == null) {
            pendingSeek = true;
            pendingSeekPositionMs = seekTimeMS;
        } else {
            long windowStartMS = timeline.getWindow(player.getCurrentWindowIndex(),
                    window).windowStartTimeMs;
            // Positions are absolute, like getPosition, so the window start is subtracted: start
            // 1600000000000 and target 1600000030000 give 30000. Results are clamped at 0.
            if (windowStartMS > 0 && windowStartMS != C.TIME_UNSET) {
                seekTimeMS = Math.max(0, seekTimeMS - windowStartMS);
            } else {
                seekTimeMS = Math.max(0, seekTimeMS);
            }

            long DurationMS = -1;
            if (null != player) {
                logDebug("DURATION = " + player.getDuration());
                DurationMS = player.getDuration();
            }
            // don't allow to seek outside of manifest duration bounds
            if (seekTimeMS < DurationMS && DurationMS > 0) {
                player.seekTo(seekTimeMS);
            } else {
                if (listener != null) {
                    listener.onPlayerReady(this);
                }
            }
        }
    }

    public final void setAudioRenderersEnabled(boolean enabled) {
        if (null != player) {
            DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters();
            int i = 0;
            // The index passed to setRendererDisabled equals the renderer index r; each renderer
            // of audio type is disabled or enabled in a single parameters update.
            for (int r = 0; r < player.getRendererCount(); r++) {
                if (player.getRendererType(r) == C.TRACK_TYPE_AUDIO) {
                    parameters.setRendererDisabled(i, !enabled);
                }
                i++;
            }
            trackSelector.setParameters(parameters);
        }
    }

    /**
     * A set accessibility channel marks the track as DES; more than 2 channels means surround. A
     * non-audio or null MIME type returns null.
     */
    public MobiAudioTrackType getAudioTrackType(Format audioFormat) {
        MobiAudioTrackType trackType = null;
        if (audioFormat.sampleMimeType != null && audioFormat.sampleMimeType.contains("audio")) {
            if (audioFormat.accessibilityChannel != Format.NO_VALUE) {
                if (audioFormat.channelCount > 2) {
                    trackType = MobiAudioTrackType.DES_SURROUND;
                } else {
                    trackType = MobiAudioTrackType.DES_STEREO;
                }
            } else {
                if (audioFormat.channelCount > 2) {
                    trackType = MobiAudioTrackType.SURROUND;
                } else {
                    trackType = MobiAudioTrackType.STEREO;
                }

            }
        }

        return trackType;
    }

    /**
     * Reacts to connectivity broadcasts for mobile, wifi, wimax or ethernet that are connected or
     * disconnected and available; when the network type changes, it selects new policy
     * constraints. Phone-state broadcasts reach it but are ignored, and objects already built from
     * the policy are not rebuilt here.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                Bundle bundle = intent.getExtras();
                // Reads the NetworkInfo from the broadcast's "networkInfo" extra.
                NetworkInfo netInfo = bundle.getParcelable("networkInfo");
                NetworkInfo.State state = netInfo.getState();
                String networkclass = netInfo.getTypeName();
                NetworkType newType = StringUtils.getNetworkType(context);
                logDebug("ExoPlayer2 get network type = " + newType);
                if (state == NetworkInfo.State.CONNECTED
                        || state == NetworkInfo.State.DISCONNECTED) {
                    if ("mobile".equalsIgnoreCase(networkclass)
                            || "wifi".equalsIgnoreCase(networkclass)
                            || "wimax".equalsIgnoreCase(networkclass)
                            || "ethernet".equalsIgnoreCase(networkclass)) {
                        if (netInfo.isAvailable()) {
                            logDebug(" onNetworkInterfaceChanged  mCurrentNetIfc = " + networkType.mIdentifier
                                    + " : new =" + newType.mIdentifier);
                            if (networkType != newType) {
                                networkType = newType;
                                config.selectConstraint(newType);
                            }
                        }
                    }
                }
            }
        }
    }
}
