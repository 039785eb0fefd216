/*
 * Static helpers that decide how content can resume (blackout, catchup, startover or live), choose
 * a stream transport and player type from client config, and turn playback failures into
 * user-facing text and alerts. Startover availability compares a window built from program start,
 * duration and a config multiplier against the live player's duration. When no usable live session
 * exists, server time minus 30 is used instead. Error handling has two layers: getErrorMessage
 * maps a PlaybackException's integer type to a dictionary string, and showPlaybackError switches
 * on the same type to pick an alert, dialog or toast, taking most bodies from getErrorMessage.
 * buildErrorAlert separately maps HTTP-like or internal codes to titled alerts and logs them
 * unless suppressed; the class keeps no state of its own and reads sessions, config and strings
 * from singletons.
 */
package app.captions;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.session.MediaControllerCompat;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.error.ErrorEvent;
import com.symerex.client.connect.core.media.authorization.PlaybackException;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.data.ResumableContent;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.mediaengine.PlayerType;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.NetworkUtil;

import app.base.AppServices;
import app.base.AppStrings;
import app.alert.AlertBuilder;
import app.alert.BaseAlert;
import app.alert.ErrorAlert;
import app.alert.SimpleAlert;
import app.analytics.RemoteLogHub;
import app.playback.checks.ResultListener;
import app.playback.session.PlaybackSessionModel;
import app.media.session.PlaybackSession;
import app.content.AppUtils;
import app.content.MediaSupport;
import app.content.OverlayButtonListener;
import app.content.UnsupportedClassListener;
import app.content.dictionary.Dictionary;
import app.di.AppComponent;
import app.error.code.ErrorCodeBuilder;
import d.a.a.a.b.analytics.Analytics;
import app.subscribe.TimeUtil;
import app.content.util.ContentUtils;
import rx.Single;

import org.json.JSONArray;

/**
 * Helpers for playback errors, media transports and startover availability.
 */
public class PlaybackAlerts {
    public static Single<ResumableContent> getResumableContent(ContentData contentData) {
        // The boolean emitted by checkAccessible is treated as a blackout flag, and a true value
        // short-circuits every program-based check below.
        return ContentUtils.checkAccessible(contentData)
                .map(blackedOut -> {
                    if (blackedOut) {
                        return new ResumableContent(ResumableContent.Type.BLACKOUT, false);
                    }

                    ProgramData program = contentData.program;
                    // Catchup is tested first, so a program with both catchup and startover
                    // enabled resolves to CATCHUP, not STARTOVER.
                    if (program != null && program.is_catchup_enabled) {
                        return new ResumableContent(ResumableContent.Type.CATCHUP, true);
                    } else if (program != null && !contentData.isMissedWithoutCatchup() && program.is_startover_enabled) {
                        // A startover-enabled program yields the STARTOVER type even when the
                        // window has already passed. In that case only the boolean is false, and
                        // it is computed against the session currently held by
                        // MediaSessionManager.
                        return new ResumableContent(ResumableContent.Type.STARTOVER, isStartoverAvailable(program, MediaSessionManager.getInstance().currentSession));
                    } else {
                        return new ResumableContent(ResumableContent.Type.LIVE, false);
                    }
                });
    }

    /**
     * Unlike getResumableContent, the caller supplies the session here, and blackout is read from
     * AppUtils by channel id instead of from checkAccessible.
     */
    public static boolean hasCatchupOrStartover(ContentData content, PlaybackSession playback) {
        ProgramData program = content.program;
        if (program == null) return false;

        boolean catchup = program.is_catchup_enabled;
        boolean startover = program.is_startover_enabled && isStartoverAvailable(program, playback);

        // By De Morgan this is "not blacked out AND (catchup OR startover)". A blacked-out channel
        // therefore always returns false, even when catchup is enabled.
        return !(AppUtils.isChannelBlackedOut(content.getChannelId()) || !(catchup || startover));
    }

    /**
     * Check to see whether startover is available, that is whether the startover window
     * reaches past the current playback position.
     *
     * @param program Current program
     * @param playback PlaybackSession containing the media player
     *
     * @return true or false whether startover is available or not.
     */
    public static boolean isStartoverAvailable(ProgramData program, PlaybackSession playback) {
        // Worked example: start_time 1000, duration 3600 and multiplier 0.5 give a window of 2800.
        // A live player reporting duration 2500 makes startover available, while 3000 does not.
        // The position fallback is described in getPlaybackPosition.
        return program != null && getStartoverWindow(program) > getPlaybackPosition(playback);
    }

    /**
     * Returns true if the current session model is playing live content.
     */
    public static boolean isPlayingLive() {
        PlaybackSessionModel sessionModel = MediaSessionManager.getInstance().getPlaybackSession();
        // A null session model counts as not live, so this never throws when nothing is playing.
        return sessionModel != null && sessionModel.mediaType == MediaConstants.MEDIA_TYPE.LIVE;
    }

    /**
     * Get the configured transport value for the media type
     *
     * @return The transport value or DASH transport in case not configured
     */
    public static String getTransport(@NonNull MediaConstants.MEDIA_TYPE type) {
        if (type == MediaConstants.MEDIA_TYPE.LIVE) {
            // LIVE and VOD read a JSON array through getTransportFor, which falls back to DASH on
            // an empty array.
            return getTransportFor("tv_transport");
        }
        if (type == MediaConstants.MEDIA_TYPE.VOD) {
            return getTransportFor("vod_transport");
        }
        if (type == MediaConstants.MEDIA_TYPE.RECORDING) {
            // Recordings read a plain string with no DASH fallback, so the result is whatever the
            // config returns for that key.
            return AppServices.getClientConfig().getString("recording_transport");
        }
        if (type == MediaConstants.MEDIA_TYPE.EXTERNAL_URL) {
            // External URLs ignore config and are always HLS5.
            return MediaConstants.MEDIA_TRANSPORT.HLS5.name();
        }
        return MediaConstants.MEDIA_TRANSPORT.DASH.name();
    }

    public static PlayerType getPlayerType2(String mediaTransportType) {
        // Matching ignores case, so "hls5" and "HLS5" both select HLS_EXO. A null or unknown value
        // fails both tests, logs a warning and falls through to DASH_EXO.
        if (MediaConstants.MEDIA_TRANSPORT.HLS5.name().equalsIgnoreCase(mediaTransportType)) {
            return PlayerType.HLS_EXO;
        } else if (MediaConstants.MEDIA_TRANSPORT.DASH.name().equalsIgnoreCase(mediaTransportType)) {
            return PlayerType.DASH_EXO;
        }
        RemoteLogHub.getInstance().log("w", EventConstants.LogLevel.WARN, "getPlayerType(), Unrecognized media transport type! Defaulting to DASH_EXO player");
        return PlayerType.DASH_EXO;
    }

    public static String getTransportFor(String configKey) {
        JSONArray transport = AppServices.getClientConfig().getJSONArray(configKey);
        // Only the first entry is used. For example, ["HLS5","DASH"] returns "HLS5", and an empty
        // array returns "DASH".
        if (transport.length() > 0) {
            return transport.opt(0).toString();
        }
        return MediaConstants.MEDIA_TRANSPORT.DASH.name();
    }

    public static String getErrorMessage(Context context, Throwable exception) {
        // With no context, or for any exception other than PlaybackException, the raw message is
        // returned, with an empty string standing in for a null message.
        if (context == null || !(exception instanceof PlaybackException)) {
            return exception.getMessage() != null ? exception.getMessage() : "";
        }

        PlaybackException me = (PlaybackException) exception;
        Dictionary dico = Dictionary.getInstance();

        // Types without a case here (for example 1, 3, 13 or 14) fall to the default and return
        // the exception's own message.
        switch (me.mPlaybackErrorType) {
            // purchase needed
            case 2:
                return dico.getString(AppStrings.purchase_alert_message);
            // no DRM rights
            case 4:
                return dico.getString(AppStrings.alert_no_drm_rights_body,
                        ImmutableMap.of("{DEVICE_TYPE}", AppManager.getUserDeviceLabel()));
            // unpublished media class
            case 5:
                // The MediaSupport result is not used; the message comes straight from the
                // dictionary.
                MediaSupport.getInstance();
                return Dictionary.getInstance().getString(AppStrings.unpublished_media_class_message);
            // unsupported media class
            case 6:
                MediaSupport.getInstance();
                return Dictionary.getInstance().getString(AppStrings.unsupported_media_class_message);
            // blackout
            case 7:
                return dico.getString(AppStrings.alert_blackout_message);
            // playback manager still initializing
            case 8:
                return dico.getString(AppStrings.toast_playbackmanager_still_initializing);
            // insufficient network
            case 9:
                return dico.getString(AppStrings.insufficient_network_error);
            case 10:
                return dico.getString(AppStrings.vevo_unsupported_message);
            case 11:
                return dico.getString(AppStrings.vevo_unsupported_on_tv_message);
            case 12:
                return dico.getString(AppStrings.alert_pending_tv_error_body);
            // out of home
            case 15:
                // The body depends on whether out-of-home playback is allowed: one string when it
                // is, and a recordings-disabled variant when it is not.
                return dico.getString(ReceiverOwner.allowsOutOfHomePlayback() ?
                        AppStrings.out_of_home_alert_message :
                        AppStrings.out_of_home_alert_recordings_disable_message);
            case 16:
                return dico.getString(AppStrings.localpvr_media_unavailable);
            case 17:
                return dico.getString(AppStrings.disaster_recovery_play);
            default:
                break;
        }

        return exception.getMessage() != null ? exception.getMessage() : "";
    }

    public static long getServerTime() {
        // Server "now" in seconds shifted back by the recording delay. For example, a server time
        // of 10000 with a 30-second delay gives 9970.
        return TimeUtil.serverNowSeconds() - RecordingUtils.instance.getRecordingDelaySec();
    }

    public static long getStartoverWindow(ProgramData piPlay) {
        // The multiplier scales how much of the program's duration counts toward the startover
        // window.
        double today = AppServices.getClientConfig().getDouble("startover_availability_multiplier");
        // The sum is computed in double and truncated by the long cast. For example, start 1000,
        // duration 3601 and multiplier 0.5 give 2800.5, which becomes 2800.
        return (long) (piPlay.start_time + piPlay.duration * today);
    }

    /**
     * Return the playback positions
     * media player duration if content is live and it is valid,
     * otherwise current server time - 30s
     */
    public static long getPlaybackPosition(PlaybackSession playbackSession) {
        // -1 is a sentinel for "no usable live position". The server-time fallback below replaces
        // it, so callers never see -1.
        long position = -1;
        //if playback session is accessible and it's live
        if (playbackSession != null && playbackSession.player != null &&
                playbackSession.sessionModel != null &&
                playbackSession.sessionModel.mediaType == MediaConstants.MEDIA_TYPE.LIVE &&
                playbackSession.player.mediaPlayer != null) {
            position = playbackSession.player.mediaPlayer.getDuration();
            // A live player reporting zero or a negative duration is treated like a missing
            // player. The result then becomes serverNowSeconds() minus 30.
            position = position > 0 ? position : -1;
        }
        //if invalid, current server time - 30s
        return position != -1 ? position : TimeUtil.serverNowSeconds() - 30;
    }

    public static ErrorAlert.ErrorAlertBuilder buildErrorAlert(@NonNull String context, long errorCode, String errorDetailCode, boolean suppressResult) {
        Dictionary dico = Dictionary.getInstance();
        String errorTitle;
        String errorMessage;
        String analyticsCategory;

        // The long code is narrowed to int before matching, so only codes in int range compare as
        // their own value.
        switch ((int) errorCode) {
            case 400:
            case 401:
            case 403:
                analyticsCategory = "error_streaming";
                errorTitle = dico.getString(AppStrings.media_error_title);
                errorMessage = dico.getString(AppStrings.media_error_message);
                break;
            // Codes 2000 and 412 share the resource-limit title and message but log under
            // different analytics categories (error_auth versus error_streaming).
            case 2000:
                analyticsCategory = "error_auth";
                errorTitle = dico.getString(AppStrings.media_err_stream_manager_resource_limit_title);
                errorMessage = dico.getString(AppStrings.media_err_stream_manager_resource_limit_message);
                break;
            case 409:
                analyticsCategory = "error_streaming";
                errorTitle = dico.getString(AppStrings.same_ip_error_title);
                errorMessage = dico.getString(AppStrings.same_ip_error_message);
                break;
            case 412:
                analyticsCategory = "error_streaming";
                errorTitle = dico.getString(AppStrings.media_err_stream_manager_resource_limit_title);
                errorMessage = dico.getString(AppStrings.media_err_stream_manager_resource_limit_message);
                break;
            // Code 4 fills the device label into both the title and the body, matching type 4 in
            // getErrorMessage.
            case 4:
                analyticsCategory = "error_media";
                errorTitle = dico.getString(AppStrings.alert_no_drm_rights_title,
                        ImmutableMap.of("{DEVICE_TYPE}", AppManager.getUserDeviceLabel()));
                errorMessage = dico.getString(AppStrings.alert_no_drm_rights_body,
                        ImmutableMap.of("{DEVICE_TYPE}", AppManager.getUserDeviceLabel()));
                break;
            case 500:
                analyticsCategory = "error_streaming";
                errorTitle = dico.getString(AppStrings.media_error_title);
                errorMessage = dico.getString(AppStrings.media_error_message);
                break;
            // Any unlisted code gets the generic media error strings, the same as 400/401/403/500,
            // but under the error_media category.
            default:
                analyticsCategory = "error_media";
                errorTitle = dico.getString(AppStrings.media_error_title);
                errorMessage = dico.getString(AppStrings.media_error_message);
                break;
        }

        // When suppressResult is true, neither the analytics event nor the remote ErrorEvent is
        // emitted. Only the builder is produced.
        if (!suppressResult) {
            Analytics.logTitledError(analyticsCategory, Long.toString(errorCode), errorTitle, errorMessage);
            // The summary text goes to the remote log event as its description, with the code as
            // its id.
            String errorSummary = "Title" + errorTitle + ", message: " + errorMessage;

            RemoteLogHub remoteLogHub = RemoteLogHub.getInstance();
            ErrorEvent event = new ErrorEvent(Long.toString(errorCode), errorSummary, "Media Error");
            remoteLogHub.eventSubject.onNext(event);
        }

        ErrorAlert.ErrorAlertBuilder builder = new ErrorAlert.ErrorAlertBuilder(ErrorType.MEDIA_ERROR);
        builder.title = errorTitle;
        builder.message = errorMessage;
        ErrorAlert.ErrorAlertBuilder detailedBuilder = builder.setExtraText(errorDetailCode);
        // The returned builder always carries analyticsCategory NONE, whatever category was logged
        // above.
        detailedBuilder.analyticsCategory = "NONE";
        return detailedBuilder;
    }

    /**
     * Returns true if the controller's state has the 0x200 flag set.
     */
    public static boolean isSessionFlagSet(@Nullable MediaControllerCompat mediaController) {
        // The mask keeps only bit 0x200, and 0x200L equals 512L, so the test is true exactly when
        // that bit is set in the state's actions. A null controller returns false before
        // getPlaybackState is called.
        return mediaController != null && (mediaController.getPlaybackState().getActions() & 0x200L) == 512L;
    }

    /**
     * Returns true if we have content session data and the controller's state has the 0x100 flag set.
     */
    public static boolean isSessionFlagSetForContent(@Nullable PlaybackSessionModel playbackSessionModel,
                                                     @Nullable MediaControllerCompat mediaController) {
        // The session model is only null-checked; its contents do not affect the result. The mask
        // test works as above, with 0x100 equal to 256.
        return playbackSessionModel != null && mediaController != null && (mediaController.getPlaybackState().getActions() & 0x100L) == 256L;
    }

    /**
     * Shows the alert, dialog or toast that matches an error thrown by the player flow.
     */
    public static void showPlaybackError(@NonNull Activity activity, @Nullable ResultListener listener, @NonNull Throwable exception) {
        // Every throwable is logged at ERROR level first, including those that end up showing
        // nothing.
        RemoteLogHub.getInstance().log("w", EventConstants.LogLevel.ERROR, exception.getMessage());

        // SimpleException gets its own alert built from the exception itself and returns early,
        // before any type switch.
        if (exception instanceof SimpleException) {
            RemoteLogHub.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG,
                    "showMediaAlert error: {}, network connected: {}", exception, NetworkUtil.isConnected(activity));
            new ErrorAlert.ErrorAlertBuilder(exception).showWithoutActivity();
            return;
        }

        // Throwables that are neither SimpleException nor PlaybackException are only logged, with
        // nothing shown to the user.
        if (!(exception instanceof PlaybackException)) {
            return;
        }

        PlaybackException playbackException = (PlaybackException) exception;
        int playbackErrorType = playbackException.mPlaybackErrorType;

        // Types with no case here (for example 3, 7, 13 or 14) show nothing, even where
        // getErrorMessage has a string for them, such as 7.
        switch (playbackErrorType) {
            // Show an Error Dialog in this case
            case 1: {
                // anonymous sessions get no media error alert
                if (FeatureFlags.getAllowAnonymousMode() &&
                        ((AppComponent.RestClientComponent) AppManager.component).getAuthController().isAnonymousSession()) {
                    // When anonymous mode is enabled and the session is anonymous, the break skips
                    // the alert entirely.
                    break;
                }
                ErrorAlert.ErrorAlertBuilder builder = new ErrorAlert.ErrorAlertBuilder(ErrorType.MEDIA_ERROR);
                // The title is the enum constant's name, not a dictionary string.
                builder.title = ErrorType.MEDIA_ERROR.name();
                builder.message = getErrorMessage(activity, exception);
                ErrorCodeBuilder errorCode = new ErrorCodeBuilder("AUTH");
                errorCode.httpStatus = 13;
                ErrorAlert.ErrorAlertBuilder codedBuilder = builder.setExtraTextRes(errorCode);
                codedBuilder.analyticsCategory = "error_media";
                codedBuilder.analyticsType = ErrorType.MEDIA_ERROR.name();
                // The exception message is carried as the analytics message.
                codedBuilder.analyticsMessage = playbackException.getMessage();
                codedBuilder.showWithoutActivity();
                break;
            }

            // purchase needed, only shown when the shop is disabled
            case 2: {
                // With the shop enabled this type shows nothing. The purchase alert appears only
                // when the shop is disabled.
                if (FeatureFlags.getEnableShop()) {
                    break;
                }
                app.error.ErrorAlert.Builder builder = new app.error.ErrorAlert.Builder("Not purchased");
                builder.titleId = AppStrings.purchase_alert_title;
                builder.setMessage(getErrorMessage(activity, exception));
                ErrorCodeBuilder errorCode = new ErrorCodeBuilder("MED");
                errorCode.httpStatus = 13;
                errorCode.withError(exception);
                app.error.ErrorAlert.Builder codedBuilder = builder.setOptions(errorCode);
                codedBuilder.setOkButton();
                codedBuilder.cause = exception;
                // Cancelling this alert triggers a vending data refresh through
                // VendingRetryListener; its retry action does nothing.
                codedBuilder.setRetryListener(new VendingRetryListener());
                codedBuilder.showWithoutActivity();
                break;
            }

            // no DRM rights
            case 4: {
                ErrorAlert.ErrorAlertBuilder builder = new ErrorAlert.ErrorAlertBuilder(ErrorType.MEDIA_ERROR);
                builder.title = Dictionary.getInstance()
                        .getString(AppStrings.alert_no_drm_rights_title,
                                ImmutableMap.of("{DEVICE_TYPE}", AppManager.getUserDeviceLabel()));
                builder.message = getErrorMessage(activity, exception);
                ErrorCodeBuilder errorCode = new ErrorCodeBuilder("MED");
                errorCode.httpStatus = 3;
                errorCode.withError(playbackException);
                ErrorAlert.ErrorAlertBuilder codedBuilder = builder.setExtraTextRes(errorCode);
                codedBuilder.analyticsCategory = "NONE";
                codedBuilder.showWithoutActivity();
                break;
            }

            case 5: {
                // The MediaSupport instance is handed to the OK-button listener, which acts on it
                // when the button is pressed.
                final MediaSupport mediaSupport = MediaSupport.getInstance();
                SimpleAlert.SimpleAlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
                builder.titleId = AppStrings.unpublished_media_class_title;
                builder.message = Dictionary.getInstance().getString(AppStrings.unpublished_media_class_message);
                ErrorCodeBuilder errorCode = new ErrorCodeBuilder("MED");
                errorCode.httpStatus = 11;
                SimpleAlert.SimpleAlertBuilder codedBuilder = builder.setExtraTextRes(errorCode);
                codedBuilder.positiveButtonTextId = AppStrings.ok;
                codedBuilder.buttonListener = new OverlayButtonListener(mediaSupport);
                // Unlike the ErrorAlert branches, the unpublished and unsupported media class
                // alerts are shown on the given activity.
                new SimpleAlert(codedBuilder).show(activity);
                break;
            }

            case 6: {
                final MediaSupport mediaSupport2 = MediaSupport.getInstance();
                SimpleAlert.SimpleAlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
                builder.titleId = AppStrings.unsupported_media_class_title;
                builder.message = Dictionary.getInstance().getString(AppStrings.unsupported_media_class_message);
                builder.positiveButtonTextId = AppStrings.unsupported_media_class_action;
                ErrorCodeBuilder errorCode = new ErrorCodeBuilder("MED");
                errorCode.httpStatus = 12;
                SimpleAlert.SimpleAlertBuilder codedBuilder = builder.setExtraTextRes(errorCode);
                codedBuilder.negativeButtonTextId = AppStrings.cancel;
                // The listener gets both MediaSupport and the activity, and the alert offers a
                // custom action plus Cancel.
                codedBuilder.buttonListener = new UnsupportedClassListener(mediaSupport2, activity);
                new SimpleAlert(codedBuilder).show(activity);
                break;
            }

            // Just the message
            case 8: {
                // The toast is posted to the main looper, so this branch can be reached from a
                // background thread without touching UI off the main thread.
                new Handler(Looper.getMainLooper())
                        .post(() -> ToastHelper.showToast(
                                activity, getErrorMessage(activity, exception), ToastHelper.Duration.LONG));
                break;
            }

            // insufficient network
            case 9: {
                ErrorAlert.ErrorAlertBuilder builder = new ErrorAlert.ErrorAlertBuilder(ErrorType.NETWORK_ERROR);
                builder.titleId = AppStrings.insufficient_network_title;
                builder.message = getErrorMessage(activity, exception);
                ErrorCodeBuilder errorCode = new ErrorCodeBuilder("NET");
                errorCode.httpStatus = 820;
                errorCode.withError(playbackException);
                ErrorAlert.ErrorAlertBuilder codedBuilder = builder.setExtraTextRes(errorCode);
                codedBuilder.positiveButtonTextId = AppStrings.close;
                codedBuilder.analyticsCategory = "NONE";
                codedBuilder.showWithoutActivity();
                break;
            }

            case 10: {
                ErrorAlert.ErrorAlertBuilder builder = new ErrorAlert.ErrorAlertBuilder(ErrorType.MEDIA_ERROR);
                builder.titleId = AppStrings.vevo_unsupported_title;
                builder.message = getErrorMessage(activity, exception);
                builder.analyticsCategory = "NONE";
                // Not cancelable, so the user must use the dialog's button to dismiss it.
                builder.setCancelable(false);
                builder.showWithoutActivity();
                break;
            }

            // Vevo unsupported on TV
            case 11: {
                SimpleAlert.SimpleAlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
                builder.titleId = AppStrings.vevo_unsupported_on_tv_title;
                builder.message = getErrorMessage(activity, exception);
                builder.setCancelable(false);
                // Any button, whatever its id, reports the error type back to the caller. A null
                // listener just dismisses without a callback.
                builder.buttonListener = new BaseAlert.ButtonClickListener() {
                    @Override
                    public void onDialogButtonClicked(int buttonId) {
                        if (listener != null) {
                            listener.onValue(playbackErrorType);
                        }
                    }
                };
                new SimpleAlert(builder).show(activity);
                break;
            }

            // DailyMotion TV pending error
            case 12: {
                SimpleAlert.SimpleAlertBuilder anotherBuilder = new SimpleAlert.SimpleAlertBuilder();
                // The fixed content-type name fills the {CONTENT_TYPE} placeholder in the title.
                anotherBuilder.title = Dictionary.getInstance()
                        .getString(AppStrings.alert_pending_tv_error_title,
                                ImmutableMap.of("{CONTENT_TYPE}", "DailyMotion"));
                anotherBuilder.message = getErrorMessage(activity, exception);
                anotherBuilder.setCancelable(false);
                // Same callback contract as type 11: the nullable listener receives the playback
                // error type on any button press.
                anotherBuilder.buttonListener = new BaseAlert.ButtonClickListener() {
                    @Override
                    public void onDialogButtonClicked(int buttonId) {
                        if (listener != null) {
                            listener.onValue(playbackErrorType);
                        }
                    }
                };
                new SimpleAlert(anotherBuilder).show(activity);
                break;
            }

            // out of home playback
            case 15: {
                ErrorAlert.ErrorAlertBuilder builder = new ErrorAlert.ErrorAlertBuilder(ErrorType.MEDIA_ERROR);
                builder.titleId = AppStrings.out_of_home_alert_title;
                builder.cause = exception;
                builder.message = getErrorMessage(activity, exception);
                ErrorCodeBuilder errorCode = new ErrorCodeBuilder("MED");
                errorCode.httpStatus = 14;
                errorCode.withError(exception);
                ErrorAlert.ErrorAlertBuilder codedBuilder = builder.setExtraTextRes(errorCode);
                codedBuilder.analyticsCategory = "NONE";
                // This branch shows the alert through the activity, with a null second argument,
                // instead of showWithoutActivity.
                new ErrorAlert(codedBuilder).showError(activity, null);
                break;
            }

            // local PVR media unavailable
            case 16: {
                ErrorAlert.ErrorAlertBuilder builder = new ErrorAlert.ErrorAlertBuilder(ErrorType.MEDIA_ERROR);
                builder.titleId = AppStrings.playback_unsupported_title_message;
                builder.message = getErrorMessage(activity, exception);
                ErrorCodeBuilder errorCode = new ErrorCodeBuilder("MED");
                errorCode.httpStatus = 16;
                ErrorAlert.ErrorAlertBuilder codedBuilder = builder.setExtraTextRes(errorCode);
                codedBuilder.analyticsCategory = "NONE";
                codedBuilder.showWithoutActivity();
                break;
            }

            // disaster recovery
            case 17: {
                // Only a message and an OK button are set; no title, error code or listener is
                // attached.
                AlertBuilder alertBuilder = new SimpleAlert.SimpleAlertBuilder();
                alertBuilder.message = getErrorMessage(activity, exception);
                alertBuilder.positiveButtonTextId = AppStrings.ok;
                alertBuilder.showWithoutActivity();
                break;
            }

            default:
                break;
        }
    }
}
