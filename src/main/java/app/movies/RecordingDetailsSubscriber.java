/*
 * Handles the single recording result for MovieRecordingDetailsFragment, which is delivered on the
 * main thread. Non-null data is stored and bound. A null result shows a not-found alert the first
 * time, and after that it pops the screen. Errors are logged, and the buttons are then bound with
 * the fragment's existing data.
 */
package app.movies;

import rx.SingleSubscriber;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.util.NetworkUtil;

import app.alert.AlertBuilder;
import app.alert.BaseAlert;
import app.alert.SimpleAlert;
import app.analytics.RemoteLogHub;
import app.animation.StringIds;
import app.animation.TvControllerFragment;
import app.animation.UiFlowNavigator;

public class RecordingDetailsSubscriber extends SingleSubscriber<ContentData> {

    public final MovieRecordingDetailsFragment fragment;

    public RecordingDetailsSubscriber(MovieRecordingDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ContentData contentData) {
        // A fragment that is detached or being removed is left untouched: the spinner, the data
        // and showNotFoundAlert all stay as they are.
        if (fragment.isDetached() || fragment.isRemoving()) {
            return;
        }
        ((TvControllerFragment) fragment.controller).hideSpinner();

        if (contentData != null) {
            fragment.contentData2 = contentData;
            MovieRecordingDetailsFragment.bindContent(fragment);
        } else if (fragment.showNotFoundAlert) {
            // Clears queued alerts so that this one is shown at once.
            BaseAlert.resetQueue();
            AlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
            builder.positiveButtonTextId = StringIds.ok;
            builder.titleId = StringIds.rec_not_found_alert_title;
            builder.messageId = StringIds.movie_rec_not_found_alert_msg;
            builder.cancelListener = fragment::onDismiss;
            builder.buttonListener = fragment::onDialogClick;
            builder.show(fragment.getActivity());
        } else {
            UiFlowNavigator uiFlowNavigator = ((UiFlowNavigator) fragment.uiFragmentInterface);
            if (uiFlowNavigator != null) {
                uiFlowNavigator.doPop(true);
            }
        }
        // Set after any handled success, so a later null result pops instead of alerting again.
        fragment.showNotFoundAlert = false;
        unsubscribe();
    }

    @Override
    public void onError(Throwable e) {
        ((TvControllerFragment) fragment.controller).hideSpinner();
        RemoteLogHub.getInstance().log(MovieRecordingDetailsFragment.TAG7, EventConstants.LogLevel.ERROR, "Error in Refreshing Recording", new Object[] { e.getMessage() });
        RemoteLogHub.getInstance().logDebug("NET003DEBUG", "error in MovieRecordingDetailsFragment refreshing recording: {}, network available: {}", e, NetworkUtil.isNetworkAvailable(fragment.getContext()));
        // The buttons are still bound, using whatever contentData2 held before the refetch.
        MovieRecordingDetailsFragment.bindContent(fragment);
        unsubscribe();
    }

}
