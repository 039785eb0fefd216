/*
 * Connects the app's playback sessions to the Nielsen measurement SDK. A single handler registers
 * with the session registry when constructed and attaches to the first session that is neither
 * picture-in-picture nor recent. From then on it receives two streams: raw data payloads, from
 * which it cuts ID3 tags for the SDK, and media-controller state changes, which drive the SDK's
 * play, stop and playhead calls. The shared nielsenEnabled flag is set only when a switch into
 * PLAYING finds the content's own metadata flag, and it gates every later SDK call. The static
 * nielsenSdk is not assigned in this class, so several paths check it for null before use.
 */
package d.a.a.a.b.d.nielsen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.rest.data.ExtendedMetaData;

import app.base.AppStrings;
import app.analytics.RemoteLogHub;
import app.content.dictionary.Dictionary;
import d.a.a.a.b.epg.ChannelItem;
import app.playback.session.PlaybackSessionModel;
import app.media.session.PlaybackSession;
import app.media.session.SessionNotifier;
import app.media.session.SessionRegistry;
import app.media.stats.MediaStats2;
import app.track.model.AudioTrackKey;
import app.track.model.StringUtils;
import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NielsenHandler {

    /**
     * Created on the first getInstance call; later calls return this same object.
     */
    public static NielsenHandler instance;

    /**
     * Static, so every handler shares one SDK handle; the guarded paths make no measurement calls
     * while it is null.
     */
    public static AppSdk nielsenSdk;
    /**
     * Created once per handler and added to both the session's callback list and the registry, so
     * a single object receives data payloads as well as session add events.
     */
    public final MediaSessionListener sessionListener;
    /**
     * The same object is registered on the media controller in onSessionAdded and unregistered in
     * onSessionDestroyed, which is why it is final and kept here.
     */
    public final PlaybackStateCallback callback;
    /**
     * The only session tracked. It stays null until an eligible session is added and is cleared on
     * destroy, which lets the next eligible session attach.
     */
    public PlaybackSession mediaSession;
    public Context context;

    /**
     * Starts false and is written only when a LIVE or VOD state change into PLAYING evaluates the
     * content's metadata flag.
     */
    public boolean nielsenEnabled;

    public static NielsenHandler getInstance() {
        if (instance == null) {
            instance = new NielsenHandler();
        }
        return instance;
    }

    /**
     * Each construction adds one more listener to the registry, so creating handlers through
     * getInstance keeps that to a single registration.
     */
    public NielsenHandler() {
        new Handler(Looper.getMainLooper());
        sessionListener = new MediaSessionListener();
        callback = new PlaybackStateCallback();
        nielsenEnabled = false;
        SessionRegistry.INSTANCE.addListener(sessionListener);
    }

    /**
     * Returns an empty string when there is no SDK. Otherwise it returns the SDK's URL, or the
     * dictionary's configured URL when the SDK gives back no text.
     */
    public String getOptOutUrl() {
        AppSdk sdk = nielsenSdk;
        String url = "";
        if (sdk != null) {
            // ask the Nielsen SDK for the opt out URL
            url = sdk.userOptOutURLString();
            RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.DEBUG, "get opt out URL string");
            //fallback
            if (!StringUtils.hasText(url)) {
                url = Dictionary.getInstance().getString(AppStrings.nielsen_optout_url);
            }
            RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.DEBUG, "opt out url: {}", url);
        }
        return url;
    }

    public class MediaSessionListener implements PlaybackSession.PlaybackCallback, SessionRegistry.SessionListener {

        @Override
        public void onDataReceived(byte[] data) {
            // Payloads are ignored until a PLAYING check has enabled measurement.
            if (nielsenEnabled) {
                String payload = new String(data, StandardCharsets.UTF_8);
                int index = payload.indexOf("www.nielsen.com");
                // The tag is taken as 249 characters of the decoded string, starting at the
                // marker. For example, a marker at index 10 of a 300-character payload leaves 290
                // characters, so characters 10 through 258 are sent. A marker at index 100 leaves
                // only 200 characters, so the payload is logged as not being a tag.
                if(index >= 0 && payload.length() - index >= 249){
                    String id3Tag = payload.substring(index, index + 249);
                    AppSdk sdk = nielsenSdk;
                    // hand the ID3 tag to the Nielsen SDK
                    sdk.sendID3(id3Tag);
                    RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.DEBUG, "sendID3 {}", id3Tag);
                }else{
                    RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.ERROR,
                            "payload is not ID3 tag");
                }
            } else {
                RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.DEBUG,
                        "nielsen event received, but no playing channel or Nielsen not enabled in guide");
            }
        }

        @Override
        public void onSessionAdded(PlaybackSession session) {
            RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.DEBUG, "onMediaSessionCreated " +
                    session);
            // Once a session is held, later sessions are ignored until onSessionDestroyed clears
            // the field.
            if (mediaSession != null) {
                return;
            }
            if (!session.sessionType.isPipOrRecent()) {
                mediaSession = session;
                //register for playback callbacks
                session.callbacks.add(this);
                // Registering on the controller is what routes state changes into
                // PlaybackStateCallback; without it neither play nor stop would ever reach the
                // SDK.
                session.mediaController.registerCallback(callback, null);
            }
        }

        /**
         * Reached through onPlaybackComplete. It tells the SDK the content has ended, but only
         * while measurement is enabled and the SDK exists.
         */
        public void onEndOfMedia() {
            if (nielsenEnabled) {
                AppSdk sdk = nielsenSdk;
                if (sdk != null) {
                    // tell the Nielsen SDK that the content has ended
                    sdk.end();
                    RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.DEBUG, "onEndOfMedia call end()");
                }
            }
        }

        /**
         * This and the following playback callbacks only forward to SessionNotifier, passing this
         * listener as the source, and take no Nielsen action.
         */
        @Override
        public void onStopped() {
            SessionNotifier.notifyStopped(this);
        }

        @Override
        public void onPaused() {
            SessionNotifier.notifyPaused(this);
        }

        @Override
        public void onResumed() {
            SessionNotifier.notifyPlaying(this);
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
            onEndOfMedia();
        }

        @Override
        public void onPlaybackPositionUpdate(long positionMillis) {
            SessionNotifier.notifySeek(this, positionMillis);
        }

        @Override
        public void onChannelPlayback(ChannelItem channelItem, MediaSessionType mSessionType, boolean isChangeChannel) {
            SessionNotifier.notifyMediaChanged(this, channelItem, mSessionType, isChangeChannel);
        }

        @Override
        public void onPlayerEvent(MediaStats2 mediaStats) {
            SessionNotifier.notifyPlaybackChanged(this, mediaStats);
        }

        @Override
        public void onError2(app.media.stats2.MediaStats2 playerError, MediaStats2 stats) {
            SessionNotifier.notifyError(this, playerError, stats);
        }

        @Override
        public void onTrackList(List<AudioTrackKey> trackKeys, AudioTrackKey activeTrackKey) {
            SessionNotifier.notifyPlaylist(this, trackKeys, activeTrackKey);
        }

        /**
         * Does nothing; detaching happens through the controller's onSessionDestroyed instead.
         */
        @Override
        public void onSessionRemoved(PlaybackSession session) {

        }
    }

    /**
     * Turns media-controller state changes into SDK calls. Transitions run once per state change,
     * while playhead updates run on every PLAYING update.
     */
    public class PlaybackStateCallback extends MediaControllerCompat.Callback {

        public int lastPlaybackState;

        public PlaybackStateCallback() {
            // Starting from STATE_NONE makes the first real state reported count as a change.
            lastPlaybackState = PlaybackStateCompat.STATE_NONE;
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
            // A repeated state skips the switch, so play is sent once per entry into PLAYING,
            // while the playhead block below still runs on every update.
            if (lastPlaybackState != playbackState.getState()) {
                switch (playbackState.getState()) {
                    case PlaybackStateCompat.STATE_STOPPED:
                    case PlaybackStateCompat.STATE_PAUSED:
                    // Stopping leaves nielsenEnabled unchanged, so data payloads are still handled
                    // until the next PLAYING transition re-evaluates the flag.
                    case PlaybackStateCompat.STATE_ERROR: {
                        if (nielsenEnabled && nielsenSdk != null) {
                            RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.DEBUG, "stop()");
                            AppSdk sdk = nielsenSdk;
                            // tell the Nielsen SDK to stop measuring
                            sdk.stop();
                        }
                    }
                    break;
                    case PlaybackStateCompat.STATE_PLAYING: {
                        RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.DEBUG, "onPlaying Event received");
                        PlaybackSessionModel model = mediaSession.sessionModel;
                        if (model == null) {
                            break;
                        }
                        MediaConstants.MEDIA_TYPE mediaType = model.mediaType;
                        if (mediaType != MediaConstants.MEDIA_TYPE.LIVE &&
                                mediaType != MediaConstants.MEDIA_TYPE.VOD) {
                            RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.DEBUG,
                                    "No Nielsen on this media type: {}", mediaType);
                            break;
                        }

                        ContentData contentData = model.getCurrentContent();
                        String channelNameOrUrl;
                        // The name sent as channelName is the channel title for LIVE content and
                        // the asset name for VOD.
                        if (mediaType == MediaConstants.MEDIA_TYPE.LIVE) {
                            channelNameOrUrl = contentData.channelInfo.title;
                        } else {
                            channelNameOrUrl = contentData.vod.name;
                        }

                        List<ExtendedMetaData> extendedMetaData = null;
                        if (mediaType == MediaConstants.MEDIA_TYPE.LIVE) {
                            String disableNielsenCheck = "em_nielsen_chk_reqd_bsi";
                            RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.DEBUG, "check extended metadata for {}", disableNielsenCheck);
                            extendedMetaData = contentData.channelInfo.extendedMetadata;
                        } else if (mediaType == MediaConstants.MEDIA_TYPE.VOD) {
                            extendedMetaData = contentData.vod.extended_metadata_attribute;
                        }

                        // The first entry with this field name and exactly one value decides the
                        // result. Entries with zero or several values are skipped and the search
                        // continues. Boolean.parseBoolean returns true only for "true" in any
                        // letter case, and if no entry matches, the result stays false and
                        // measurement is turned off.
                        boolean nielsenEnabledForChannel = false;
                        boolean checkFound = false;
                        if (extendedMetaData != null) {
                            for (ExtendedMetaData metaData : extendedMetaData) {
                                if ("em_nielsen_chk_reqd_bsi".equals(metaData.fieldName)) {
                                    if (metaData.fieldValue.size() == 1) {
                                        nielsenEnabledForChannel = Boolean.parseBoolean(metaData.fieldValue.get(0));
                                        RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.DEBUG, "nielsen check required = {}", nielsenEnabledForChannel);
                                        checkFound = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!checkFound) {
                            RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.DEBUG, " nielsen check not required");
                        }
                        // Overwritten on every LIVE or VOD entry into PLAYING, so each new piece
                        // of content decides for itself whether it is measured.
                        nielsenEnabled = nielsenEnabledForChannel;
                        if (nielsenEnabled) {
                            RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.DEBUG, "onPlaying()");
                            if (nielsenSdk != null) {
                                try {
                                    // play is sent before loadMetadata. The metadata marks the
                                    // asset as content with adModel "1" and sends an empty
                                    // mediaURL.
                                    JSONObject metaData = new JSONObject().put("channelName", channelNameOrUrl)
                                            .put("mediaURL", "");
                                    RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.DEBUG, "play {}", metaData.toString());
                                    nielsenSdk.play(metaData);
                                    JSONObject assetData = new JSONObject().put("type", "content").put("adModel", "1");
                                    RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.DEBUG, "loadMetadata {}", assetData.toString());
                                    nielsenSdk.loadMetadata(assetData);
                                } catch (JSONException e) {
                                    // A JSON failure skips whichever of the two SDK calls had not
                                    // yet been made.
                                    RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.ERROR, "channelInfo error: {}", e.getMessage());
                                }
                            } else {
                                RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.ERROR,
                                        "Cannot notify nielsen of play event; no sdk instance");
                            }
                        }
                    }
                    break;

                    default: {
                    }
                    break;
                }
                // Recorded even when the PLAYING branch broke out early, so the same state
                // repeated later does not repeat the checks.
                lastPlaybackState = playbackState.getState();
            }
            if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                //update nielsen with playback position if playing
                PlaybackSession session = mediaSession;
                if (session != null && nielsenEnabled && nielsenSdk != null) {
                    long positionMillis = playbackState.getPosition();
                    PlaybackSessionModel model = session.sessionModel;
                    // A negative position or a missing model sends no playhead.
                    if (positionMillis < 0 || model == null) {
                        return;
                    }
                    if (model.mediaType == MediaConstants.MEDIA_TYPE.LIVE) {
                        //offset the position by the program start time
                        ContentData content = model.programContent;
                        if (content != null) {
                            // The position is offset by the program's start_time. For example,
                            // position 30000 with start_time 5000 gives 35000. No playhead is sent
                            // when there is no program content.
                            long utcMillis = positionMillis + content.program.start_time;
                            nielsenSdk.setPlayheadPosition(utcMillis);
                        }
                    } else if (model.mediaType == MediaConstants.MEDIA_TYPE.VOD) {
                        nielsenSdk.setPlayheadPosition(positionMillis);
                    }
                }
            }
        }

        @Override
        public void onSessionDestroyed() {
            RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.DEBUG, "onSessionDestroyed");
            PlaybackSession session = mediaSession;
            if (session != null) {
                session.mediaController.unregisterCallback(callback);
                mediaSession = null;
            }
        }
    }

    /**
     * Logs each SDK event together with the Nielsen id that the SDK currently reports.
     */
    public class SdkEventListener implements IAppNotifier {

        @Override
        public void onAppSdkEvent(long userId, int eventType, String eventDescription) {
            RemoteLogHub logger = RemoteLogHub.getInstance();
            AppSdk sdk = nielsenSdk;
            // read the Nielsen id from the SDK
            String nielsenId = sdk.getNielsenId();
            logger.log("a", EventConstants.LogLevel.DEBUG,
                    "NielSen Event: {}, {}, {} sdkID= {}", userId, eventType, eventDescription, nielsenId);
        }
    }
}
