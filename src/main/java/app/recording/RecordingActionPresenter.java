/*
 * Carries out the TV-side UI steps of the recording flow that RecordingActionsBase drives. It
 * picks and pushes record-option screens, runs a deferred action once a profile is selected, shows
 * confirmation and post-roll alerts, and shows or hides spinners. Navigation casts router to
 * UiFlowNavigator, and progress and login cast controller to TvControllerFragment, so both must be
 * those types. cancelRecording nulls both, so calls that use them must come before it. Several
 * entry points notify the listener through notifyCancelled before, or instead of, doing their own
 * work.
 */
package app.recording;

import android.content.Context;
import android.content.DialogInterface;

import rx.functions.Action0;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.connect.tv.LoginStatusChangeController;

import app.track.model.StringUtils;
import app.alert.SimpleAlert;
import app.recordings.manage.BoolIntListener;
import app.recordings.manage.IndexCallback;
import app.recordings.manage.PostRollModel;
import app.recordings.manage.RecordingActionsBase;
import app.recordings.manage.DalnoVikOptionsHolder;
import app.content.dictionary.Dictionary;
import app.animation.ContentSource;
import app.animation.StringIds;
import app.animation.TvControllerFragment;
import app.animation.UiFlowNavigator;
import d.a.a.a.a.i1.recordings.EpisodeRecordingDetails;
import d.a.a.a.a.i1.recordings.RecordingDetailsBase;
import d.a.a.a.a.i1.recordings.ScheduledRecordingDetails;
import app.tv.mainmenu.UiFragmentInterface;

import java.util.Collection;

import androidx.fragment.app.DialogFragment;

public class RecordingActionPresenter extends RecordingActionsBase {

    public UiFragmentInterface router;
    public ContentSource controller;

    public RecordingActionPresenter(Context context, UiFragmentInterface router, ContentSource controller) {
        super(context);
        this.router = router;
        this.controller = controller;
    }

    @Override
    public void recordContentAsync(ContentData contentData, BoolIntListener uiActionModel) {
        // Notify that the recording action is done
        notifyCancelled(uiActionModel);

        // Show record options fragment
        RecordingDetailsBase recordOptionsFragment;
        // If no available recordings are found for the series, the single-episode details screen
        // is shown; any non-empty result shows the scheduled screen instead.
        if (StringUtils.isEmpty(RecordingUtils.instance.getAvailableRecordingsForSeries(contentData.seriesId))) {
            recordOptionsFragment = new EpisodeRecordingDetails();
        } else {
            recordOptionsFragment = new ScheduledRecordingDetails();
        }

        recordOptionsFragment.setSeries(contentData);
        ((UiFlowNavigator) router).pushUIFragment(recordOptionsFragment, true);
    }

    @Override
    public void recordSeriesContent(ContentData contentData, BoolIntListener uiActionModel) {
        // Notify that the recording action is done
        notifyCancelled(uiActionModel);

        // Sanity check
        if (StringUtils.isEmpty((Collection) contentData.getChildren())) {
            // Content without children opens nothing, but the listener has already been notified
            // above.
            return;
        }

        // Show start recording dialog
        RecordAssetOptionsOverlay overlay = new RecordAssetOptionsOverlay();
        overlay.contentData = contentData;
        ((UiFlowNavigator) router).pushUIFragment(overlay, true);
    }

    /**
     * Unlike the other record entry points, this one does not notify the listener here; it hands
     * the listener to RecordOptionsFragment along with the options model.
     */
    @Override
    public void recordProgram(DalnoVikOptionsHolder model, BoolIntListener uiActionModel) {
        RecordOptionsFragment fragment = new RecordOptionsFragment();
        fragment.uiActionModel = uiActionModel;
        fragment.optionsModel = model;
        ((UiFlowNavigator) router).pushUIFragment(fragment, true);
    }

    /**
     * The action is parked on the controller as its pending action. If a profile is already
     * selected, it runs at once and the slot is cleared so no stale action stays pending.
     * Otherwise login is started and the action stays parked.
     */
    @Override
    public void setCallback(Action0 callback) {
        TvControllerFragment fragment = (TvControllerFragment) controller;
        fragment.pendingAction = callback;
        // Run the action right away once a profile is selected, otherwise log in first
        if (fragment.loginStatusChangeController.profileSelectionState == LoginStatusChangeController.ProfileSelectionState.userHasSelectedAProfile) {
            fragment.pendingAction.call();
            fragment.pendingAction = null;
        } else {
            fragment.loginController.tryToLogin();
        }
    }

    @Override
    public void cancelRecording() {
        if (router != null) {
            router = null;
        }

        if (controller != null) {
            controller = null;
        }
    }

    /**
     * Shows a short localized toast on the router's activity, then notifies the listener to end
     * the flow.
     */
    public void showAlreadyRecordedToast(BoolIntListener model) {
        final Context context = ((UiFlowNavigator)router).activity;
        String text = Dictionary.getInstance().getString(StringIds.program_is_already_being_recorded);
        ToastHelper.showShort(context, text);
        notifyCancelled(model);
    }

    @Override
    public void confirmAction(Action0 okCallback, BoolIntListener cancelCallback) {
        // Negative usage figures are clamped to 0, so a reported -30 is shown as 0 and a reported
        // 45 stays 45.
        long timeAvailable = Math.max(RecordingManager.instance.getUsageSummary().time_available, 0L);
        final SimpleAlert.SimpleAlertBuilder builder = createDialogBuilder(cancelCallback);
        builder.titleId = StringIds.are_you_sure_alert_title;
        // The template's {TIME_AVAILABLE} and {CARRIER_PHONE_NUMBER} tokens are replaced by the
        // clamped time and the localized carrier number.
        builder.message = Dictionary.getInstance().getFormattedString(StringIds.time_available_alert_message,
                        ImmutableMap.of("{TIME_AVAILABLE}", String.valueOf(timeAvailable),
                                "{CARRIER_PHONE_NUMBER}", Dictionary.getInstance().getString(StringIds.carrier_phone_number)));
        builder.setButtons(StringIds.rec_alert_continue, StringIds.rec_alert_cancel, StringIds.manage_recording_button_title);
        builder.dismissed = true;
        // Positive runs okCallback if one was given. Negative notifies the listener and opens
        // ManageRecordingsFragment. Neutral only notifies. A positive press with a null okCallback
        // does nothing at all.
        builder.buttonListener = buttonId -> {
            if (buttonId == DialogInterface.BUTTON_POSITIVE && okCallback != null) {
                okCallback.call();
            } else if (buttonId == DialogInterface.BUTTON_NEGATIVE) {
                notifyCancelled(cancelCallback);
                ((UiFlowNavigator) router).pushUIFragment(new ManageRecordingsFragment(), true);
            } else if (buttonId == DialogInterface.BUTTON_NEUTRAL) {
                notifyCancelled(cancelCallback);
            }
        };
        builder.showWithoutActivity();
    }

    @Override
    public void hideProgress() {
        ((TvControllerFragment)controller).hideSpinner();
    }

    @Override
    public void hideBlockingProgress() {
        ((TvControllerFragment)controller).endBlockingPlayback();
    }

    @Override
    public void showProgress() {
        ((TvControllerFragment)controller).showSpinner();
    }

    @Override
    public void showBlockingProgress() {
        ((TvControllerFragment)controller).beginBlockingPlayback();
    }

    /**
     * When the flag is set, a yes/no alert must be accepted before PostRollDurationOverlay opens;
     * any other button leaves callback untouched. Without the flag, the overlay opens directly
     * with the same model and callback.
     */
    @Override
    public void onRecordingResult(boolean asyncOperationException, PostRollModel model, IndexCallback callback) {
        if (asyncOperationException) {
            final SimpleAlert.SimpleAlertBuilder errorAlert = new SimpleAlert.SimpleAlertBuilder();
            errorAlert.titleId = StringIds.extend_confirmation_title;
            errorAlert.messageId = StringIds.extend_confirmation_message;
            errorAlert.setButtons(StringIds.yes, -1, StringIds.no);
            errorAlert.dismissed = true;
            errorAlert.buttonListener = buttonId -> {
                if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                    PostRollDurationOverlay.show(model, router, callback);
                }
            };

            errorAlert.showWithoutActivity();
        } else {
            PostRollDurationOverlay.show(model, router, callback);
        }
    }

    /**
     * This presenter does not support dialog listeners, and every call throws.
     */
    @Override
    public void setListener(DialogFragment dialog) {
        throw new UnsupportedOperationException();
    }
}
