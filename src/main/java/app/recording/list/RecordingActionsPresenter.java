/*
 * Carries out recording actions for a recordings screen, forwarding progress and callback calls to
 * the Presenter held in model. A single recording opens the series details page through a deep
 * link, while a series opens a full-screen overlay listing playable and upcoming items. Series
 * options, post-roll extension and usage confirmation are shown as dialogs or alerts. Dialogs
 * reach the Presenter through setListener, and those paths skip the hand-over once cancelRecording
 * has cleared model.
 */
package app.recording.list;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.quadro.tv.platform.R;

import app.alert.AlertBuilder;
import app.alert.SimpleAlert;
import app.content.dictionary.Dictionary;
import app.content2.SharedAssetLoader;
import app.deeplink2.ActivityLauncher;
import app.deeplink2.DeepLinkUrls;
import app.image.FullScreenDialog;
import app.playback.options.DialogHelper;
import app.playback.overlay.ContentOverlayBinder;
import app.playback.overlay.OverlayBinder;
import app.recordings.manage.BoolIntListener;
import app.recordings.manage.Presenter;
import app.recordings.manage.PostRollModel;
import app.recordings.manage.IndexCallback;
import app.recordings.manage.RecordingActionsBase;
import app.recordings.manage.DalnoVikOptionsHolder;
import app.dalnovik.DalnoVikDialog;
import app.track.model.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;

import androidx.fragment.app.DialogFragment;

import rx.functions.Actions;
import rx.internal.operators.NotificationLite;

public class RecordingActionsPresenter extends RecordingActionsBase {

    public Presenter model;

    public RecordingActionsPresenter(Context context, Presenter presenter) {
        super(context);
        model = presenter;
    }

    @Override
    public void showBlockingProgress() {
        model.showBlockingProgress();
    }

    @Override
    public void recordContentAsync(final ContentData content, BoolIntListener callback) {

        // notifyCancelled comes from the base class and runs before the page launch. The URL is
        // the series details link with the scheduled-recording parameter appended, and context
        // must be an Activity for the cast.
        notifyCancelled(callback);
        String url = DeepLinkUrls.dalnoVikDetailsUrl(content.seriesId);
        String schdulePageParam = DeepLinkUrls.scheduledRecordingParam(content);
        ActivityLauncher.startUri((Activity) context, url+schdulePageParam);
    }

    @Override
    public void recordSeriesContent(final ContentData content, final BoolIntListener callback) {

        DialogHelper dialogHelper =DialogHelper.instance;
        Activity activity = (Activity) context;
        View parentLayout = activity.findViewById(R.id.main_layout);
        Presenter presenter = model;
        SharedAssetLoader assetLoader =new SharedAssetLoader(content);

        // Block until the content has loaded; errors go to the loader
        assetLoader.loadContent().toBlocking().subscribe(Actions.empty(), SharedAssetLoader::logLoadError, Actions.empty());

        // The lists are read only after the blocking load above. When both are empty, no dialog is
        // shown and this method does not use the callback.
        boolean showEmptyLibrary = StringUtils.isEmpty((Collection<?>) assetLoader.playableItems) && StringUtils.isEmpty((Collection<?>) assetLoader.upcomingItems);
        if (!showEmptyLibrary) {

            // ContentOverlayBinder renders every row with the current model and this callback.
            OverlayBinder instance = new ContentOverlayBinder(presenter, callback);
            final Dialog dialog = new FullScreenDialog(activity);
            LayoutInflater inflater = LayoutInflater.from(activity);
            // The overlay takes its layout params from main_layout but is not attached to it,
            // because attachToRoot is false.
            View view = inflater.inflate(R.layout.assets_options_overlay,
                    (ViewGroup) parentLayout, false);
            final OverlayBinder.OverlayHolder overlayHolder = new OverlayBinder.OverlayHolder(view);
            dialog.setContentView(overlayHolder.root);

            // The close button goes through DialogHelper, and any dismissal reports to the
            // callback through onDialogDismissed.
            overlayHolder.closeButton.setOnClickListener(view1 -> dialogHelper.dismissOnClick(view1));
            dialog.setOnDismissListener(dialogInterface -> DialogHelper.onDialogDismissed(callback,dialogInterface));
            // Playable items fill the subscribed section and upcoming items the unsubscribed one;
            // OverlayBinder.bind decides when the second section shows.
            instance.bind(assetLoader.playableItems, assetLoader.upcomingItems, overlayHolder, activity);
            // dismissDialog runs while currentDialog still refers to any earlier dialog, before
            // the new one replaces it. The WeakReference does not keep the dialog from being
            // garbage collected.
            dialogHelper.dismissDialog();
            dialogHelper.currentDialog = new WeakReference<>(dialog);
            dialog.show();
        }
    }

    @Override
    public void hideBlockingProgress() {
        model.hideBlockingProgress();
    }

    @Override
    public void setCallback(rx.functions.Action0 callback) {
        model.setCallback(callback);
    }

    @Override
    public void showProgress() {
        model.showProgress();
    }

    @Override
    public void cancelRecording() {
        // Once model is null, recordProgram, onRecordingResult and setListener build or receive
        // dialogs but no longer hand them to a Presenter.
        if (model != null) {
            model = null;
        }
    }

    /**
     * Record a series program
     */
    @Override
    public void recordProgram(DalnoVikOptionsHolder model, BoolIntListener callback) {

        // The parameter named model shadows the field, so this.model below is the Presenter. The
        // check throws if the options holder is null, before the dialog is configured.
        DalnoVikDialog dalnoVikDialog = new DalnoVikDialog();
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(model, "model");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(this, "actionPresenter");
        dalnoVikDialog.dalnoVikModel = model;
        dalnoVikDialog.setSeriesPresenter(callback);
        dalnoVikDialog.actionPresenter = this;
        if (this.model != null) {
            this.model.setListener(dalnoVikDialog);
        }
    }

    @Override
    public void onRecordingResult(boolean confirmationNeeded, PostRollModel model, IndexCallback callback) {

        // The dialog is prepared up front so both branches below pass on the same instance.
        PostRollDurationDialog postRollDurationDialog = new PostRollDurationDialog();
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(model, "model");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(callback, "callBack");

        postRollDurationDialog.model = model;
        postRollDurationDialog.onPostRollSelected = callback;

        // With confirmation, only the positive button passes the dialog to model; any other button
        // leaves it unused.
        if (confirmationNeeded) {

            SimpleAlert.SimpleAlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();

            builder.titleId = R.string.extend_confirmation_title;
            builder.messageId = R.string.extend_confirmation_message;
            builder.setButtons(R.string.yes, Dialog.BUTTON_POSITIVE, R.string.no);
            builder.dismissed = true;
            builder.buttonListener = which -> {
                if (which == Dialog.BUTTON_POSITIVE) {
                    if (this.model != null) {
                        this.model.setListener(postRollDurationDialog);
                    }
                }
            };
            builder.showWithoutActivity();

        } else {
            if (this.model != null) {
                this.model.setListener(postRollDurationDialog);
            }
        }
    }

    @Override
    public void setListener(DialogFragment dialog) {
        // Forwards the dialog only while model has not been cleared by cancelRecording.
        if (model != null) {
            this.model.setListener(dialog);
        }
    }

    @Override
    public void confirmAction(final rx.functions.Action0 callback, final BoolIntListener listener) {

        // Negative availability is clamped to 0 before filling the {TIME_AVAILABLE} token, so -15
        // becomes 0 and 42 stays 42. The carrier phone number string fills {CARRIER_PHONE_NUMBER}.
        long timeAvailable = Math.max(RecordingManager.instance.getUsageSummary().time_available, 0L);

        // createDialogBuilder and buildCancelListener come from the base class and tie the alert's
        // buttons to listener and callback.
        AlertBuilder builder = createDialogBuilder(listener);
        builder.titleId = R.string.are_you_sure_alert_title;
        builder.message = Dictionary.getInstance().getFormattedString(R.string.time_available_alert_message,
                ImmutableMap.of("{TIME_AVAILABLE}", String.valueOf(timeAvailable),
                        "{CARRIER_PHONE_NUMBER}",
                        Dictionary.getInstance().getString(R.string.carrier_phone_number)));
        builder.positiveButtonTextId = R.string.rec_alert_continue;
        builder.negativeButtonTextId = R.string.rec_alert_cancel;
        builder.dismissed = true;
        builder.buttonListener = buildCancelListener(callback, listener);
        builder.showWithoutActivity();
    }

    @Override
    public void hideProgress() {
        model.hideProgress();
    }
}
