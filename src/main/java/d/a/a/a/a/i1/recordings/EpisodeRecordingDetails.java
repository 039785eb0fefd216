/*
 * Shows the recorded episodes of one series as a list, refreshing them through the series model
 * and redrawing rows and header when they arrive. loadContent cancels any earlier request, shows
 * the spinner, refreshes on an IO thread and, on the main thread, sorts the model's episodes with
 * ContentStartComparator, copies them into recordings and calls populateRecordings.
 * populateRecordings fills the shared adapter with one ContentRow per item, or switches to the
 * empty-state message. loadContent is reached from view creation when the flow action has a last
 * segment, from onResume when data is stale or unloaded, after a deletion, and from both retry
 * paths.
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
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.rest.RestUtil;

import app.error.ErrorAlert;
import app.di.AppComponent;
import app.alert.BaseAlert;
import app.error.code.ErrorCodeBuilder;
import app.analytics.RemoteLogHub;
import app.recordings.manage.BoolIntListener;
import app.recordings.manage.RecordingActionHandler;
import app.recordings.manage.DalnoVikModel;
import app.episodes.sort.ContentStartComparator;
import app.content.dictionary.Dictionary;
import app.animation.StringIds;
import app.animation.TvControllerFragment;
import app.animation.UiFlowNavigator;
import app.tv.presenters.ContentRow;
import app.track.model.StringUtils;
import app.content.util.ContentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.schedulers.Schedulers;

public class EpisodeRecordingDetails extends RecordingDetailsBase {
    public static final String TAG = EpisodeRecordingDetails.class.getSimpleName();
    /**
     * Pending refresh; loadContent and onDestroyView unsubscribe it, so only the latest request
     * can deliver a result and none arrives after the view is destroyed.
     */
    public Subscription subscription;
    /**
     * Given to the base class as changeListener in onCreate, so presenters and dialogs that report
     * a successful change (true flag) trigger a reload; the integer is ignored here.
     */
    public BoolIntListener retryListener = (z, i) -> {
        if (z) {
            loadContent();
        }
    };

    /**
     * With items, rows are appended, the header is refreshed and delete-all is shown and wired;
     * otherwise the adapter is cleared and the empty message, header and divider are switched
     * instead.
     */
    public final void populateRecordings() {
        if (StringUtils.hasItems(this.recordings)) {
            // Clearing first keeps rows from doubling when this runs again, for example from
            // onResume.
            this.adapter.clear();
            for (ContentData contentData : this.recordings) {
                androidx.leanback.widget.ArrayObjectAdapter rowAdapter = this.adapter;
                ContentRow contentRow = new ContentRow(contentData);
                // Adding at size() appends, so row order follows the sorted recordings.
                rowAdapter.add(rowAdapter.size(), contentRow);
            }
            super.updateHeader();
            this.deleteAllButton.setVisibility(StringUtils.hasItems(this.recordings) ? 0 : 8);
            // The confirm callback acts only on a true flag: it empties the local list and leaves
            // the screen instead of reloading.
            this.deleteAllButton.setOnClickListener(view -> this.dialogHelper.confirmDeleteRecordings(this.series, (z, i) -> {
                if (z) {
                    this.recordings.clear();
                    ((UiFlowNavigator) this.uiFragmentInterface).popUI();
                }
            }));
            return;
        }
        this.adapter.clear();
        // The {SERIES_TITLE} placeholder is filled from seriesTitle, which setSeries in the base
        // class assigns.
        this.noResultText.setText(Dictionary.getInstance().format(StringIds.recorded_episode_empty_state_message, ImmutableMap.of("{SERIES_TITLE}", this.seriesTitle)));
        setEmptyVisible(true);
        this.divider.setVisibility(8);
        this.headerLayout.setVisibility(8);
        // With accessibility on, focus moves to the message so it is announced.
        if (AppManager.coreManager.getAccessibilityHelper().isAccessibilityEnabled()) {
            ContentUtils.requestAccessibilityFocus(this.noResultText);
        }
    }

    @Override
    public void onRecordingDeleted() {
        // Reloads from the model rather than removing one row locally.
        loadContent();
    }

    @Override
    public String getScreenName() {
        return "Episode Recording Details";
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void updateTitle() {
        DalnoVikModel dalnoVikModel = this.series;
        // Skipped until a series is set; the title plus the accessibility heading string becomes
        // the content description, so screen readers announce it as a heading.
        if (dalnoVikModel != null) {
            Dictionary clientDictionary = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary();
            String title = clientDictionary.format(StringIds.recorded_episode_screen_title, ImmutableMap.of("{SERIES_TITLE}", this.seriesTitle));
            this.titleText.setText(title);
            this.titleText.setContentDescription(StringUtils.join(new CharSequence[]{title, clientDictionary.getString(StringIds.accessibility_heading)}));
        }
    }

    public void loadContent() {
        // Cancelling first stops an older, slower response from overwriting a newer one.
        Subscription subscription = this.subscription;
        if (subscription != null) {
            subscription.unsubscribe();
            this.subscription = null;
        }
        ((TvControllerFragment) this.controller).showSpinner();
        // The refresh runs on an IO thread and both callbacks on the main thread, since they touch
        // views.
        this.subscription = this.series.refreshRecordings().subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(() -> {
            ((TvControllerFragment) this.controller).hideSpinner();
            // Clearing the flag makes onResume redraw from recordings instead of reloading until a
            // recording action sets it again.
            this.needsRefresh = false;
            List<ContentData> list = (List<ContentData>) this.series.episodes;
            if (StringUtils.isNotEmpty(list)) {
                // Sorting is in place on the model's own episode list, before the copy below.
                Collections.sort(list, new ContentStartComparator());
            }
            ((TvControllerFragment) this.controller).hideSpinner();
            // A separate list means the delete-all callback's clear() empties only this screen's
            // copy, not the model's episodes.
            this.recordings = new ArrayList<>();
            this.recordings.addAll(list);
            populateRecordings();
        }, error -> {
            ((TvControllerFragment) this.controller).hideSpinner();
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Error loading content data: " + error, new Object[0]);
            BaseAlert.resetQueue();
            String message = "Refresh recordings failed with error: " + error.getMessage();
            Integer diagnosticCode = RestUtil.diagnosticCode(error);
            String errorCode;
            // A diagnostic code from the error becomes the HTTP status of a "NET" error code;
            // without one the alert gets an empty code.
            if (diagnosticCode == null) {
                errorCode = "";
            } else {
                ErrorCodeBuilder codeBuilder = new ErrorCodeBuilder("NET");
                codeBuilder.httpStatus = diagnosticCode;
                codeBuilder.withError(error);
                errorCode = codeBuilder.build();
            }
            ErrorAlert.Builder builder = new ErrorAlert.Builder(message).setErrorCode(errorCode);
            // Retry calls loadContent again; cancel pops this screen.
            builder.setRetryListener(new ErrorDialogListener(this));
            builder.cause = error;
            builder.show(getActivity());
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Both are set before super.onCreate so they are in place when the base class's
        // onViewCreated builds the list presenter from them.
        this.listType = 2;
        this.changeListener = this.retryListener;
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        FlowAction flowAction = this.flowAction;
        if (flowAction != null) {
            // Content loads here only when the flow action's last segment is non-empty; otherwise
            // the path segments are logged and nothing loads.
            if (StringUtils.isEmpty(flowAction.getLastSegment())) {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "series id in deeplink is not valid : {}", new Object[]{this.flowAction.pathSegments});
            } else {
                loadContent();
            }
        }
        return onCreateView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Subscription subscription = this.subscription;
        // Cancelled with the view so the callbacks never touch destroyed views.
        if (subscription != null) {
            subscription.unsubscribe();
            this.subscription = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when needsRefresh is set or a series model exists but is not loaded; otherwise
        // the list is redrawn from the recordings already held.
        if (!this.needsRefresh) {
            DalnoVikModel dalnoVikModel = this.series;
            if (dalnoVikModel == null || dalnoVikModel.isLoaded) {
                populateRecordings();
                return;
            }
        }
        loadContent();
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
}
