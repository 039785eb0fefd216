/*
 * Applies or confirms a channel selection when the view is clicked, working through a
 * DalnoVikView's presenter, channel selection model and options model. Kind 1 only calls showError
 * on the presenter's navigator. Kind 0 either shows a yes/no alert, when existing options would be
 * left with no channel selected, or writes the selection into the options and then makes the same
 * showError call. Each late-initialized property read along the way (presenter, navigator,
 * channelSelectionModel, model, actionPresenter) must be set before the click, or Kotlin throws an
 * uninitialized-property exception.
 */
package app.recording.series;

import android.view.View;

import com.symerex.client.connect.core.recording.seriesoptions.DalnoVikOptions;
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptionsPresenterUpdateChannelSelectionKt;

import app.alert.SimpleAlert.SimpleAlertBuilder;
import app.base.AppStrings;
import app.recordings.manage.ConfirmDialogListener;
import app.recording.series.ChannelSelectionModel;
import app.recording.series.DalnoVikFlow;
import app.recording.series.DalnoVikNavigator;
import app.recording.series.DalnoVikView;

/**
 * Click handler whose action depends on kind. For kinds 0 and 1 owner must be a
 * DalnoVikView, and any other kind throws.
 */
public final class ChannelSelectionClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Held as Object and cast to DalnoVikView on each click, so a wrong type fails with
     * ClassCastException only when the view is clicked.
     */
    public final Object owner;

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                DalnoVikFlow presenter = ((DalnoVikView) this.owner).presenter;
                if (presenter != null) {
                    DalnoVikNavigator dalnoVikNavigator = presenter.navigator;
                    if (dalnoVikNavigator != null) {
                        dalnoVikNavigator.showError();
                        return;
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("navigator");
                        throw null;
                    }
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("presenter");
                    throw null;
                }
            } else {
                throw null;
            }
        } else {
            DalnoVikView dalnoVikView = (DalnoVikView) this.owner;
            DalnoVikFlow presenter = dalnoVikView.presenter;
            if (presenter != null) {
                ChannelSelectionModel channelSelectionModel = dalnoVikView.channelSelectionModel;
                if (channelSelectionModel != null) {
                    DalnoVikOptions dalnoVikOptions = dalnoVikView.model;
                    if (dalnoVikOptions != null) {
                        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(channelSelectionModel, "channelSelectionModel");
                        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(dalnoVikOptions, "seriesRecordingOptionsModelV2");
                        // Alerts only when options already exist and the selection is empty. For
                        // example, hasExistingOptions true with nothing selected shows the alert.
                        // hasExistingOptions false with nothing selected skips the alert and saves
                        // an empty channel id list.
                        if (dalnoVikOptions.hasExistingOptions() && !channelSelectionModel.hasSelection()) {
                            if (presenter.actionPresenter != null) {
                                // Wrapped as a Function0 returning Unit for ConfirmDialogListener.
                                // Nothing is updated during this click; the update runs only if
                                // that listener invokes onConfirm.
                                kotlin.jvm.functions.Function0<kotlin.Unit> onConfirm = () -> { SeriesRecordingOptionsPresenterUpdateChannelSelectionKt.invoke(presenter); return kotlin.Unit.INSTANCE; };
                                kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(onConfirm, "onConfirm");
                                SimpleAlertBuilder simpleAlertBuilder = new SimpleAlertBuilder();
                                simpleAlertBuilder.titleId = AppStrings.stop_recording_on_all_channels_alert_text;
                                simpleAlertBuilder.setButtons(AppStrings.yes, -1, AppStrings.no);
                                simpleAlertBuilder.dismissed = true;
                                simpleAlertBuilder.buttonListener = new ConfirmDialogListener(onConfirm);
                                simpleAlertBuilder.showWithoutActivity();
                                // Returning here skips the writes below, so the options are not
                                // changed on this click.
                                return;
                            }
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("actionPresenter");
                            throw null;
                        }
                        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(channelSelectionModel, "channelSelectionModel");
                        dalnoVikOptions.setChannelSelection(channelSelectionModel);
                        // clear must come before addAll, so the old ids are replaced rather than
                        // mixed with the new ones. toList copies the selected ids before they are
                        // added.
                        dalnoVikOptions.getOptions().getChannelIds().clear();
                        dalnoVikOptions.getOptions().getChannelIds().addAll(kotlin.collections.CollectionsKt.toList(channelSelectionModel.getSelectedIds()));
                        // This path ends with the same navigator call as kind 1.
                        DalnoVikNavigator dalnoVikNavigator2 = presenter.navigator;
                        if (dalnoVikNavigator2 != null) {
                            dalnoVikNavigator2.showError();
                            return;
                        } else {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("navigator");
                            throw null;
                        }
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("model");
                        throw null;
                    }
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("channelSelectionModel");
                    throw null;
                }
            } else {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("presenter");
                throw null;
            }
        }
    }

    /**
     * Neither kind nor owner is checked here, so a wrong pairing shows up only in onClick.
     */
    public ChannelSelectionClickListener(int i, Object obj) {
        this.kind = i;
        this.owner = obj;
    }
}
