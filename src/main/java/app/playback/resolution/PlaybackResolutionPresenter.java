/*
 * Turns a playback resolution error code into user feedback: a toast, an alert, the play options
 * screen or the purchase dialog. Most branches attach an ErrorCodeBuilder with the "MED" prefix
 * and an httpStatus that differs per branch, so each shown message carries its own code. The
 * recording-unavailable branch can start an asynchronous delete through deleteRecording, and
 * deleteSubscription is kept between calls so that only one delete runs at a time. Subclasses
 * supply getContext for the delete callbacks and showPlayOptions for the play options branch.
 */
package app.playback.resolution;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.ui.ToastHelper;

import app.base.AppStrings;
import app.error.ErrorAlert;
import app.analytics.RemoteLogHub;
import app.content.PurchaseDialogs;
import app.content.dictionary.Dictionary;
import app.di.AppComponent.RestClientComponent;
import app.error.code.ErrorCodeBuilder;
import app.alert.AlertBuilder;
import app.alert.SimpleAlert;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public abstract class PlaybackResolutionPresenter {

    /**
     * Holds the pending delete so deleteRecording can skip new requests while one is still
     * running; it stays null until the first delete.
     */
    public Subscription deleteSubscription;

    /**
     * Codes 1 to 9 each get their own handling and any other value is only logged. The context
     * argument is used only for the toasts and the purchase dialog; the alerts are shown without
     * an activity.
     */
    public void onResolutionError(Context context, int error, final ContentData contentData) {
        switch (error) {
            case 1: {
                String errMsg = Dictionary.getInstance().getString(AppStrings.play_action_not_playable);
                // Every error code built in this class uses the "MED" prefix, and each branch sets
                // a different httpStatus, from 29 to 35.
                ErrorCodeBuilder errorCode = new ErrorCodeBuilder("MED");
                errorCode.httpStatus = 30;
                ToastHelper.showToast(context, errMsg, ToastHelper.Duration.LONG, false, errorCode);
                break;
            }
            // Logs first, then hands the content to the subclass's showPlayOptions; no error code
            // is attached.
            case 2:
                ((RemoteLogHub.PlaybackLogger) RemoteLogHub.playbackLogger()).log("Play options overlay");
                showPlayOptions(contentData);
                break;
            case 3:
                RemoteLogHub.getInstance().logDebug("NET003DEBUG", "onResolutionError, PROGRAM_NO_LONGER_AIRING");
                showProgramNoLongerAiringAlert();
                break;
            case 4: {
                ((RemoteLogHub.PlaybackLogger) RemoteLogHub.playbackLogger()).log("Asset not available");
                String errMsg = Dictionary.getInstance().getString(AppStrings.asset_not_available);
                ErrorCodeBuilder errorCode = new ErrorCodeBuilder("MED");
                errorCode.httpStatus = 31;
                ToastHelper.showToast(context, errMsg, ToastHelper.Duration.LONG, false, errorCode);
                break;
            }
            case 5: {
                RemoteLogHub.getInstance().logDebug("NET003DEBUG", "onResolutionError, INVALID_RECORDING");
                RemoteLogHub.getInstance().logDebug("NET003DEBUG", "Showing invalid recording alert");
                // The title is a fixed literal while the message comes from a string id;
                // setOptions attaches the error code and returns the builder that adds the OK
                // button and shows the alert.
                ErrorAlert.Builder builder = new ErrorAlert.Builder("Invalid Recording");
                builder.messageId = AppStrings.server_not_available_message;
                ErrorCodeBuilder errorCode = new ErrorCodeBuilder("MED");
                errorCode.httpStatus = 32;
                ErrorAlert.Builder alertBuilder = builder.setOptions(errorCode);
                alertBuilder.setOkButton();
                alertBuilder.showWithoutActivity();
                break;
            }
            case 6: {
                // The blackout alert can be cancelled and has only an OK button.
                SimpleAlert.SimpleAlertBuilder alertBuilder = new SimpleAlert.SimpleAlertBuilder();
                alertBuilder.titleId = AppStrings.alert_blackout_title;
                alertBuilder.messageId = AppStrings.alert_blackout_message;
                ErrorCodeBuilder errorCode = new ErrorCodeBuilder("MED");
                errorCode.httpStatus = 33;
                AlertBuilder dialogBuilder = alertBuilder.setExtraTextRes(errorCode);
                dialogBuilder.positiveButtonTextId = AppStrings.ok;
                dialogBuilder.cancelable = true;
                dialogBuilder.showWithoutActivity();
                break;
            }
            // Offers to delete a recording that is not available. Without dynamic location there
            // is no cancel button, so any dismissal deletes.
            case 7: {
                ((RemoteLogHub.PlaybackLogger) RemoteLogHub.playbackLogger()).log("Delete recording overlay for blackout content");
                // The cancel button is shown only while the location is checked dynamically.
                final boolean hasCancelButton = ((RestClientComponent) AppManager.component).getDeviceState().isDynamicLocationEnabled();
                SimpleAlert.SimpleAlertBuilder alertBuilder = new SimpleAlert.SimpleAlertBuilder();
                alertBuilder.titleId = AppStrings.recording_not_available;
                alertBuilder.messageId = AppStrings.recording_not_available_text;
                ErrorCodeBuilder errorCode = new ErrorCodeBuilder("MED");
                errorCode.httpStatus = 34;
                SimpleAlert.SimpleAlertBuilder dialogBuilder = alertBuilder.setExtraTextRes(errorCode);
                dialogBuilder.setButtons(AppStrings.recording_not_available_delete_button, -1, hasCancelButton ? AppStrings.cancel_btn : -1);
                dialogBuilder.cancelable = true;
                // Only the positive delete button deletes; the cancel button, when it is shown,
                // takes no action.
                dialogBuilder.buttonListener = which -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        deleteRecording(contentData);
                    }
                };
                // Without a cancel button, dismissing the alert also deletes the recording.
                dialogBuilder.dismissListener = dialog -> {
                    // If pressing delete also triggers this dismiss listener, deleteRecording is
                    // reached twice; its pending-subscription check drops the second call while
                    // the first delete is still running.
                    if (!hasCancelButton) {
                        deleteRecording(contentData);
                    }
                };
                dialogBuilder.showWithoutActivity();
                break;
            }
            case 8: {
                ((RemoteLogHub.PlaybackLogger) RemoteLogHub.playbackLogger()).log("Disaster recovery is active");
                SimpleAlert.SimpleAlertBuilder alertBuilder = new SimpleAlert.SimpleAlertBuilder();
                // No title is set, only a message and the error code, and no button text is given.
                alertBuilder.messageId = AppStrings.disaster_recovery_play;
                ErrorCodeBuilder errorCode = new ErrorCodeBuilder("MED");
                errorCode.httpStatus = 35;
                AlertBuilder dialogBuilder = alertBuilder.setExtraTextRes(errorCode);
                dialogBuilder.cancelable = true;
                dialogBuilder.showWithoutActivity();
                break;
            }
            case 9:
                // Passes null as the purchase dialog's third argument; no error code is attached.
                PurchaseDialogs.showPurchaseDialog(contentData, context, null);
                break;
            default:
                // Unknown codes, including 0 and negative values, are only logged with the code
                // appended, e.g. 12 logs "onResolutionError::12".
                RemoteLogHub.getInstance().logDebug("h0", "onResolutionError::" + error);
        }
    }

    /**
     * Title-only alert used by code 3 and public for direct calls; httpStatus 29 sets its error
     * code apart.
     */
    public void showProgramNoLongerAiringAlert() {

        RemoteLogHub.getInstance().logDebug("NET003DEBUG", "Showing program no longer airing alert");

        SimpleAlert.SimpleAlertBuilder alertBuilder = new SimpleAlert.SimpleAlertBuilder();
        alertBuilder.titleId = AppStrings.program_not_airing_alert_tile;
        ErrorCodeBuilder errorCode = new ErrorCodeBuilder("MED");
        errorCode.httpStatus = 29;
        AlertBuilder dialogBuilder = alertBuilder.setExtraTextRes(errorCode);
        dialogBuilder.positiveButtonTextId = AppStrings.playback_options_alert_ok_btn;
        dialogBuilder.cancelable = true;
        // The listener is empty, so pressing the button triggers no action of its own.
        dialogBuilder.buttonListener = which -> {
        };
        dialogBuilder.showWithoutActivity();
    }

    /**
     * A new delete starts only when the field is null, before the first call, or when the previous
     * subscription reports itself unsubscribed. Declaring the method final stops subclasses from
     * replacing this guard.
     */
    public final void deleteRecording(ContentData contentData) {
        if (deleteSubscription == null || deleteSubscription.isUnsubscribed()) {
            deleteSubscription = RecordingManager.instance.deleteRecording(contentData)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action0() {
                               @Override
                               public void call() {
                                   // getContext can return null, for example when the subclass has
                                   // no screen; then the toast and the refresh broadcast are
                                   // skipped, but the recording is still deleted.
                                   if (getContext() != null) {
                                       String messageText = Dictionary.getInstance().getString(AppStrings.recording_deleted_text);
                                       ToastHelper.showToast(getContext(), messageText, ToastHelper.Duration.LONG);

                                       // TV builds broadcast a dedicated refresh action for a
                                       // deleted blacked-out recording, and other builds send the
                                       // general refresh action; only local receivers in the app
                                       // get either one.
                                       LocalBroadcastManager.getInstance(getContext())
                                               .sendBroadcast(new Intent(AppManager.isTv() ? "com.symerex.mobiconnect.REFRESH_ON_BLACKED_OUT_RECORDING_DELETED" : "com.symerex.mobiconnect.REFRESH_UI"));
                                   }
                               }
                           }
                            , new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // Failures are only logged with the throwable's text, and the
                                    // user gets no message.
                                    RemoteLogHub.getInstance().log("PlaybackResolutionPresenter", EventConstants.LogLevel.ERROR, "Failed to delete recording: " + throwable);

                                }
                            }
                    );
        }
    }

    /**
     * Context for the delete callbacks; may return null, which those callbacks check for.
     */
    public abstract Context getContext();

    /**
     * Called for code 2 with the content whose play options should be offered.
     */
    public abstract void showPlayOptions(ContentData contentData);

}
