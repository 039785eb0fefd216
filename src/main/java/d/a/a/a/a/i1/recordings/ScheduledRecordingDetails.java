/*
 * Lists the scheduled episodes of one series, reading them from the series model's episode cache
 * and reusing the base header without delete-all and the episode summary. loadRecordings cancels
 * any earlier request, shows the spinner, refreshes the model's episodes, then on the main thread
 * rebuilds the adapter or shows the empty state, updates the header and clears needsRefresh. It
 * runs from view creation when the flow action has a last segment, from onResume when nothing is
 * loaded or needsRefresh is set, and from the listener after successful changes. The load
 * subscription is kept until onDestroy.
 */
package d.a.a.a.a.i1.recordings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rx.Subscription;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.flow.FlowAction;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.rest.data.Recording;

import app.di.AppComponent;
import app.analytics.RemoteLogHub;
import app.recordings.manage.BoolIntListener;
import app.recordings.manage.RecordingActionHandler;
import app.recordings.manage.DalnoVikModel;
import app.content.AppUtils;
import app.content.PurchaseDialogs;
import app.content.dictionary.Dictionary;
import app.animation.StringIds;
import app.animation.TvControllerFragment;
import app.animation.UiFlowNavigator;
import app.tv.presenters.ContentRow;
import app.track.model.StringUtils;

import java.util.List;

public class ScheduledRecordingDetails extends RecordingDetailsBase {
    public static final String TAG = ScheduledRecordingDetails.class.getSimpleName();
    public Subscription subscription;
    /**
     * Fetched once when the fragment object is constructed, so the app component must exist by
     * then.
     */
    public Dictionary strings = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary();
    /**
     * Only a true flag acts. For code 6 the list reloads if any recording for this seriesId is
     * still scheduled, else the screen is popped; code 2 reloads; any other code is ignored.
     */
    public BoolIntListener listener = (z, i) -> {
        if (!z) {
            return;
        }
        if (i == 6) {
            List<Recording> recordingsForSeries = RecordingUtils.instance.getRecordingsForSeries(this.series.seriesId);
            if (StringUtils.hasItems(recordingsForSeries)) {
                // For example, with two recordings where only the second is scheduled, the loop
                // reaches it, reloads and returns without popping.
                for (Recording recording : recordingsForSeries) {
                    if (RecordingUtils.instance.isScheduled(recording)) {
                        loadRecordings();
                        return;
                    }
                }
            }
            ((UiFlowNavigator) this.uiFragmentInterface).popUI();
        } else if (i == 2) {
            loadRecordings();
        }
    };

    public final void showFetchError() {
        // Toasts the fetch-error string only while series.isLoading is true; both callbacks of
        // loadRecordings call it.
        if (this.series.isLoading) {
            ToastHelper.showToast(getContext(), this.strings.getString(StringIds.scheduled_recordings_data_fetch_error), ToastHelper.Duration.LONG);
        }
    }

    @Override
    public String getScreenName() {
        return "Scheduled Recording Details";
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void updateTitle() {
        DalnoVikModel dalnoVikModel = this.series;
        if (dalnoVikModel != null) {
            this.titleText.setText(Dictionary.getInstance().format(StringIds.scheduled_episodes_screen_title, ImmutableMap.of("{SERIES_TITLE}", this.seriesTitle)));
        }
    }

    @Override
    public void updateHeader() {
        // The base runs first, then the delete-all button and summary it may have shown are hidden
        // again; with no rows, focus is requested on the stop button.
        super.updateHeader();
        this.deleteAllButton.setVisibility(8);
        this.hourTitleText.setVisibility(8);
        if (this.adapter.size() == 0) {
            this.stopButton.requestFocus();
        }
    }

    @Override
    public void showDeleteDialog() {
        if (AppUtils.isAccountReady()) {
            PurchaseDialogs.showDisasterRecoveryDialog();
            return;
        }
        this.dialogHelper.recordWithChannelNames(this.series.series, false, this.changeListener);
    }

    @Override
    public boolean onKeyUp(KeyEvent keyEvent) {
        // KEYCODE_BACK
        if (keyEvent.getKeyCode() == 4) {
            RecordingActionHandler recordingActionHandler = this.dialogHelper;
            if (recordingActionHandler != null) {
                recordingActionHandler.dispose();
            }
        }
        return super.onKeyUp(keyEvent);
    }

    public void loadRecordings() {
        // Cancelling first means only the latest load can update the list.
        Subscription subscription = this.subscription;
        if (subscription != null) {
            subscription.unsubscribe();
            this.subscription = null;
        }
        ((TvControllerFragment) this.controller).showSpinner();
        // Only the callbacks are moved to the main thread here; no subscribeOn is applied.
        this.subscription = this.series.refreshEpisodes().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(() -> {
            List<ContentData> list = (List<ContentData>) this.series.episodesCache;
            ((TvControllerFragment) this.controller).hideSpinner();
            showFetchError();
            // recordings now refers to the model's cache list itself, not a copy.
            this.recordings = list;
            if (StringUtils.hasItems(list)) {
                // Cleared before appending so repeated loads do not duplicate rows.
                this.adapter.clear();
                for (ContentData contentData : this.recordings) {
                    androidx.leanback.widget.ArrayObjectAdapter rowAdapter = this.adapter;
                    ContentRow contentRow = new ContentRow(contentData);
                    rowAdapter.add(rowAdapter.size(), contentRow);
                }
            } else {
                this.adapter.clear();
                setEmptyVisible(true);
            }
            updateHeader();
            ((TvControllerFragment) this.controller).hideSpinner();
            // Cleared only on success; after an error the flag keeps its value, so a stale screen
            // still reloads on the next onResume.
            this.needsRefresh = false;
        }, error -> {
            ((TvControllerFragment) this.controller).hideSpinner();
            showFetchError();
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Error loading content data: " + error.getMessage(), new Object[0]);
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Set before super.onCreate so the base class's onViewCreated hands them to the list
        // presenter.
        this.listType = 1;
        this.changeListener = this.listener;
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        FlowAction flowAction = this.flowAction;
        if (flowAction != null) {
            // Loads here only when the flow action's last segment is non-empty; otherwise the path
            // segments are logged.
            if (StringUtils.isEmpty(flowAction.getLastSegment())) {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "series id in deeplink is not valid : {}", new Object[]{this.flowAction.pathSegments});
            } else {
                loadRecordings();
            }
        }
        return onCreateView;
    }

    @Override
    public void onDestroy() {
        // Cancels the pending load before the base class drops its recording-action subscription.
        Subscription subscription = this.subscription;
        if (subscription != null) {
            subscription.unsubscribe();
            this.subscription = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is refreshed only once the model is loaded; a reload follows when recordings
        // is null or empty or needsRefresh is set, so returning to an empty list always fetches
        // again.
        if (this.series.isLoaded) {
            updateHeader();
        }
        if (StringUtils.isNullOrEmpty(this.recordings) || this.needsRefresh) {
            loadRecordings();
        }
    }
}
