/*
 * Reports playback to a remote stream manager and turns its replies into success or failure
 * results for the player. play posts a "play" action and remembers its params on success; playAt
 * posts "heartbeat" actions and falls back to "play" with the remembered params on a 4xx reply;
 * prepare posts a blocking "stop" and forgets them. Every request is built by postStreamAction,
 * and every reply is unwrapped by handleResponse, which blocks, stores the keep-alive delay read
 * by getDuration and the signing key read by getCurrentUrl, and fails open on most errors. One
 * service client is shared by all instances through a static field.
 */
package app.stream.session;

import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;

import rx.Completable;
import rx.Observable;
import rx.Single;

import app.analytics.RemoteLogHub;
import app.base.AppServices;
import app.captions.PlayableItem;
import app.error.code.ErrorCodeBuilder;
import app.playback.api.PlayerController;
import app.playback.resolution.PlayerBase;
import app.session.SessionManager;
import app.settings.AppConfigOverrides;
import app.track.model.StringUtils;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.PlayableParams;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.mediaengine.PlayerState;
import com.symerex.client.mediaengine.PlayerType;
import com.symerex.client.rest.MobiErrorException;
import com.symerex.client.rest.MobiRestUtility;
import com.symerex.client.util.NetworkUtil;
import com.symerex.platform.core.dto.StreamCounterRequest;
import com.symerex.platform.core.dto.StreamCounterResponse;
import com.symerex.platform.core.rest.StreamManagerServiceApi;

import retrofit2.HttpException;

/**
 * An implementation of {@link PlayerController} which posts stream actions to the
 * stream manager.
 */
public class StreamSessionController implements PlayerController {

    private static final String LOG_TAG = "AcmeStreamSession";

    public final Context context;
    /**
     * Params of the last successful play. Null before one succeeds and again after prepare; playAt
     * uses them for its 4xx fallback.
     */
    public PlayableParams currentParams;
    public final AuthController authController;
    public final String sessionId;
    public final PlayerType playerType;

    public final String serviceKey;

    /**
     * Delay before the next stream action. It starts at 180 seconds and is overwritten from every
     * successful response.
     */
    public long keepAliveMillis = 180 * DateUtils.SECOND_IN_MILLIS;

    /**
     * Latest URL signing key from the stream manager. Null until a response carries one.
     */
    public String encryptionKey;
    public static StreamManagerServiceApi streamManagerApi;

    public final PlayerBase playbackState;

    public StreamSessionController(Context context,
                                   AuthController authController,
                                   String sessionId,
                                   PlayerBase playbackState,
                                   PlayerType playerType,
                                   String serviceKey) {
        this.context = context;
        this.authController = authController;
        this.sessionId = sessionId;
        this.playbackState = playbackState;
        this.playerType = playerType;
        this.serviceKey = serviceKey;

        // One stream manager service is shared by all sessions
        if (streamManagerApi == null) {
            // Created with the context of the first instance built; later instances reuse that
            // client.
            streamManagerApi = AppManager.instance.getSecureRestConnector().
                    getNewService(this.context, StreamManagerServiceApi.class);
        }
    }

    /**
     * Sends a heartbeat to the stream manager while the player is not closed.
     *
     * @param currentParams: The current playing setup details.
     * @param posMillis:     The current playback timestamp, in milliseconds.
     */
    @Override
    public Result playAt(PlayableParams currentParams, long posMillis) {
        // With a closed player no heartbeat is sent and success is returned straight away.
        if (playbackState.getPlayerState() != PlayerState.CLOSED) {
            // defer delays building and sending the request until handleResponse subscribes, so
            // the retry below runs inside the same blocking call.
            return handleResponse(Single.defer(() -> postStreamAction("heartbeat", currentParams, posMillis).onErrorResumeNext(err -> {
                if (err instanceof HttpException) {
                    int statusCode = ((HttpException) err).code();
                    // The fallback uses this.currentParams and its start position, not the params
                    // and posMillis passed in. An error from the fallback request also goes on to
                    // handleResponse.
                    if (statusCode >= 400 && statusCode < 500) {
                        PlayableParams lastParams = this.currentParams;
                        if (lastParams != null) {
                            // On a client error, retry as 'play' with the last played params.
                            return postStreamAction("play", lastParams, lastParams.getStartPosition());
                        }
                    }
                }

                // Non-HTTP errors, non-4xx statuses, and a 4xx with no remembered params all go to
                // handleResponse's error mapping.
                return Single.error(err);
            })));
        }

        return Result.success();
    }

    /**
     * This method returns delay in milliseconds before issuing the next stream action.
     *
     * @return the keep alive time.
     */
    @Override
    public long getDuration() {
        return keepAliveMillis;
    }

    /**
     * Method to process the response to the stream action made to the stream manager.
     * Extract the keep alive time and ATS URL encryption key from the response to be used
     * in the future requests.
     *
     * @param streamCounterResponse: the pending stream action response.
     */
    public final Result handleResponse(Single<StreamCounterResponse> streamCounterResponse) {
        Single<Result> r = streamCounterResponse
                .flatMap(resp -> {
                    RemoteLogHub.getInstance().
                            log(LOG_TAG, EventConstants.LogLevel.DEBUG, "Success response, new keep_alive_time == {}", resp.keepAliveTime);
                    // A non-positive keep-alive falls back to three minutes. For example, 0 gives
                    // 180000 and 60000 stays 60000; the value is stored as milliseconds with no
                    // conversion.
                    keepAliveMillis = (resp.keepAliveTime.longValue() > 0) ? resp.keepAliveTime.longValue() : 3 * DateUtils.MINUTE_IN_MILLIS;
                    // The key is replaced only when the response carries a non-empty key that
                    // differs from the stored one, so a reply without a key keeps the previous
                    // key.
                    if (resp.urlSigning != null && StringUtils.isNotEmpty(resp.urlSigning.key) && !resp.urlSigning.key.equals(encryptionKey)) {
                        RemoteLogHub.getInstance().
                                log(LOG_TAG, EventConstants.LogLevel.DEBUG,
                                        "ATS URL encryption key received, updated the existing one");
                        encryptionKey = resp.urlSigning.key;
                    }

                    return Single.just(Result.success());
                }).onErrorResumeNext(err -> {
                    if (err instanceof HttpException) {
                        HttpException httpErr = (HttpException) err;
                        int statusCode = httpErr.code();
                        // Fail open on server errors and not found.
                        if (statusCode >= 500 || statusCode == 404) {
                            RemoteLogHub.getInstance().
                                    log(LOG_TAG, EventConstants.LogLevel.ERROR, "got http error {}, failing open", httpErr.code());
                            return Single.just(Result.success());
                        }

                        // Any other HTTP status is converted to read the service's error code. If
                        // the conversion does not give a MobiErrorException, control falls through
                        // to the generic fail-open at the end.
                        Exception wrapped = MobiRestUtility.convertHttpException(httpErr);
                        if (wrapped instanceof MobiErrorException) {
                            MobiErrorException mobiErr = (MobiErrorException) wrapped;
                            // A null code becomes "", which reaches the default case and fails
                            // open.
                            String errorCode = mobiErr.getErrorCode() != null ? mobiErr.getErrorCode() : "";
                            long vhError;
                            int httpStatusToSubmit = -1;

                            // Only these four codes turn into a failure; every other code
                            // succeeds. For example, STRMGR409 gives error 409 and submits
                            // httpStatus 6, while STRMGR401 gives 401 with httpStatus left at -1.
                            switch (errorCode) {
                                case "STRMGR401":
                                    vhError = 401;
                                    break;
                                case "STRMGR403":
                                    vhError = 403;
                                    break;
                                case "STRMGR409":
                                    vhError = 409;
                                    httpStatusToSubmit = 6;
                                    break;
                                case "STRMGR412":
                                    vhError = 412;
                                    httpStatusToSubmit = 1;
                                    break;
                                default:
                                    RemoteLogHub.getInstance().
                                            log(LOG_TAG, EventConstants.LogLevel.ERROR, "got stream error {}, failing open", errorCode);
                                    return Single.just(Result.success());
                            }

                            String msg = mobiErr.getErrorMessage() != null ? mobiErr.getErrorMessage() : "";
                            // Builds the diagnostic code from the "STRM" prefix, the chosen
                            // httpStatus and the service error. It is returned together with the
                            // numeric error and the message.
                            ErrorCodeBuilder codeBuilder = new ErrorCodeBuilder("STRM");
                            codeBuilder.httpStatus = httpStatusToSubmit;
                            codeBuilder.withError(mobiErr);
                            String diagCode = codeBuilder.build();
                            return Single.just(Result.failure(new Result.Error(vhError, msg, diagCode)));
                        }
                    }

                    // Non-HTTP throwables, such as network failures, also fail open.
                    RemoteLogHub.getInstance().
                            log(LOG_TAG, EventConstants.LogLevel.ERROR, "got unexpected throwable {}, failing open", err);
                    return Single.just(Result.success());
                });

        // Blocks the calling thread until a Result is available, and that wait includes any
        // fallback request made from playAt.
        return r.toBlocking().value();
    }

    @Override
    public void prepare(PlayableParams toPlay, long fromPos) {
        // The stop action is posted with the params about to be prepared and the starting
        // position.
        Single<StreamCounterResponse> stopAction = postStreamAction("stop", toPlay, fromPos);
        Observable stopObservable = Completable.fromSingle(stopAction).toObservable().ignoreElements();
        // Block until the stop action completes or fails
        stopObservable.toBlocking().subscribe();
        // From here on a heartbeat 4xx cannot fall back to play until play succeeds again.
        currentParams = null;
    }

    @Override
    public String getCurrentUrl() {
        // Returns the stored signing key, or an empty string if none has been received.
        return encryptionKey == null ? "" : encryptionKey;
    }

    /**
     * Posts a "play" action and remembers the params when it succeeds.
     *
     * @param toPlay  a {@link PlayableParams} for request to play
     * @return the result of the play request.
     */
    @Override
    public Result play(PlayableParams toPlay) {
        Result result = handleResponse(postStreamAction("play",
                toPlay, toPlay.getStartPosition()));

        // Fail-open outcomes also count as success here, so the params are remembered even when
        // the server returned an error that handleResponse ignored.
        if (result.isSuccess()) {
            currentParams = toPlay;
        }

        return result;
    }

    /**
     * Helper method to make a call to stream manager with the relevant data.
     */
    public final Single<StreamCounterResponse> postStreamAction(String action,
                                                                PlayableParams params,
                                                                long posMillis) {

        String jwt = authController.getBearerToken();
        String assetType = null;
        // Maps the media type to an asset type. A recording whose PlayableItem reports live is
        // sent as "channel", and any other media type leaves assetType null.
        switch (params.getMediaType()) {
            case VOD:
                assetType = "vod";
                break;
            case LIVE:
                assetType = "channel";
                break;
            case RECORDING:
                if (((PlayableItem) params).isLive()) {
                    assetType = "channel";
                } else {
                    assetType = "recording";
                }
                break;
        }

        String appSessionId = SessionManager.getInstance().getSessionId();
        // playerState stays null when the player is neither paused nor playing.
        String playerState = null;

        if (playbackState.isPaused()) {
            playerState = "pause";
        } else if (playbackState.isPlaying()) {
            playerState = "play";
        }

        String str = "";
        String mediaSid = sessionId;

        // Live media always reports duration 0; other types send the item's own duration.
        long assetDuration = params.getMediaType() == MediaConstants.MEDIA_TYPE.LIVE ? 0 : params.getDuration();

        // A local override, when set, takes priority over the remote config flag. The device name
        // is sent only when the resulting check is on; otherwise the name is an empty string.
        Boolean ipCheckOverride = AppConfigOverrides.OohOverrides.getStreamIpCheck();
        boolean enableIpCheck = ipCheckOverride == null
                ? AppServices.getClientConfig().getBoolean("enable_stream_ip_check")
                : ipCheckOverride.booleanValue();
        if (enableIpCheck) {
            str = AppManager.getDeviceName();
        }

        StreamCounterRequest streamRequest = new StreamCounterRequest();
        streamRequest.deviceId = StringUtils.getDeviceId(context);
        streamRequest.deviceModel = Build.MODEL;
        streamRequest.buildFingerprint = Build.FINGERPRINT;
        streamRequest.networkType = NetworkUtil.getNetworkInfo(context).type.toString();
        streamRequest.mediaId = params.getMediaId();
        streamRequest.referenceId = params.getChannelId();
        streamRequest.position = posMillis;
        streamRequest.duration = assetDuration;
        streamRequest.sessionId = mediaSid;
        String pt;
        // Only the DASH and HLS ExoPlayer types are accepted. Any other type throws from this
        // method itself, before any request is sent, rather than through the returned Single.
        if (playerType == PlayerType.DASH_EXO) {
            pt = "dash";
        } else if (playerType == PlayerType.HLS_EXO) {
            pt = "hls";
        } else {
            throw new IllegalArgumentException("Unexpected player type " + playerType);
        }
        streamRequest.streamFormat = pt;
        streamRequest.deviceName = str;
        streamRequest.additionalInfo = "";

        RemoteLogHub.getInstance().log(LOG_TAG, EventConstants.LogLevel.DEBUG, "posting action {} to acme stream manager for media type {} and id {} ", action,
                params.getMediaType(), params.getMediaId());

        // Errors are logged here and still passed on to subscribers, so handleResponse and the
        // playAt fallback see them.
        return streamManagerApi.streamAction(serviceKey,
                jwt, appSessionId, assetType, action, playerState, streamRequest,
                null).toSingle().doOnError(throwable -> {
            RemoteLogHub.getInstance().log(LOG_TAG, EventConstants.LogLevel.ERROR, "got error \"{}\" posting stream session action {}", throwable, action);
        });
    }
}
