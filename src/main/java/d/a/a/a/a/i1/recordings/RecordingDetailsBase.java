/*
 * Shared screen for one series' recordings: it inflates the recordings layout, hosts a
 * DetailsGridFragment whose adapter holds one ContentRow per recording, and drives header buttons
 * that set, stop or change the series recording. Subclasses set listType and changeListener before
 * onCreate, supply the tag and title, and fill adapter and recordings; updateHeader then picks the
 * buttons by whether the series is recorded. Order matters: onCreate builds the dialog helpers and
 * listens for successful recording actions to set needsRefresh, onViewCreated adds the grid and
 * finds the views, and onDestroy drops that listener.
 */
package d.a.a.a.a.i1.recordings;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import rx.Subscription;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.ui.AnimatedButton;

import app.di.AppComponent;
import app.recordings.manage.BoolIntListener;
import app.recordings.manage.RecordingActionHandler;
import app.recordings.manage.DalnoVikModel;
import app.recordings.manage.DalnoVikOptionsHolder;
import app.recording.series.SeriesChannelRepository;
import app.content.AppUtils;
import app.content.PurchaseDialogs;
import app.animation.LayoutIds;
import app.animation.ViewIds;
import app.browse.paging.BrowseHelper;
import app.tv.mainmenu.BaseFragment;
import app.ui.details.DetailsGridFragment;
import app.tv.presenters.ContentRow;
import app.recording.RecordingActionPresenter;
import app.recording.RecordingListPresenter;
import app.recording.RecordingPresenterAdapter;
import app.track.model.StringUtils;

import java.util.List;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.RowPresenter;

public abstract class RecordingDetailsBase extends BaseFragment {
    /**
     * Created in onViewCreated together with the grid fragment; subclasses append ContentRow items
     * to it.
     */
    public androidx.leanback.widget.ArrayObjectAdapter adapter;
    public AnimatedButton deleteAllButton;
    public RecordingActionHandler dialogHelper;
    public View divider;
    public DetailsGridFragment gridFragment;
    public LinearLayout headerLayout;
    public TextView hourTitleText;
    /**
     * Copied into the list presenter's displayMode in onViewCreated, so it must be set before the
     * view is created.
     */
    public int listType;
    /**
     * Callback handed to the list presenter and to the record, stop and options dialogs started
     * here; subclasses assign it before onCreate.
     */
    public BoolIntListener changeListener;
    public RecordingListPresenter listPresenter;
    public RecordingActionPresenter actionHandler;
    public Context context;
    public AnimatedButton optionButton;
    public TextView noResultText;
    public Subscription recordingsSubscription;
    /**
     * List currently shown; it can be null before the first load, and updateHeader reads it to
     * decide the empty state.
     */
    public List<ContentData> recordings;
    /**
     * Set by setSeries; the header, key handling and dialogs read series.series and
     * isSeriesRecorded from it.
     */
    public DalnoVikModel series;
    public AnimatedButton setSeriesButton;
    public String seriesTitle;
    public AnimatedButton stopButton;
    public TextView titleText;
    /**
     * Set true by any successful recording action and cleared by subclasses after a successful
     * reload; their onResume reads it to decide whether to fetch again.
     */
    public boolean needsRefresh = false;

    public abstract String getFragmentTag();

    /**
     * Shows the message or the grid to accessibility services, not both: 1 is
     * IMPORTANT_FOR_ACCESSIBILITY_YES, 2 NO and 0 AUTO. For true the message is YES and the grid
     * NO; for false the message is NO and the grid AUTO.
     */
    public void setEmptyVisible(boolean z) {
        this.noResultText.setVisibility(z ? 0 : 8);
        this.noResultText.setImportantForAccessibility(z ? 1 : 2);
        this.gridFragment.getView().setImportantForAccessibility(z ? 2 : 0);
    }

    public abstract void updateTitle();

    public void setSeries(ContentData contentData) {
        // A new model is built each call from the content's seriesId and the app component's
        // repository, API, recording manager and dictionary; the subtitle becomes the title used
        // in headings.
        this.series = new DalnoVikModel(contentData.seriesId, ((AppComponent.RestClientComponent) AppManager.component).getGuideRepository(), ((AppComponent.RestClientComponent) AppManager.component).getGuideApi(), ((AppComponent.RestClientComponent) AppManager.component).getRecordingManager(), ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary());
        this.seriesTitle = contentData.getSubtitle();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.dialogHelper = new RecordingPresenterAdapter(getContext(), this.uiFragmentInterface, this.controller);
        // A successful recording action anywhere marks this screen stale; the reload waits for the
        // subclass's next onResume rather than running now.
        this.recordingsSubscription = RecordingManager.instance.getRecordingActionSuccess().subscribe(data -> {
            this.needsRefresh = true;
        });
        this.actionHandler = new RecordingActionPresenter(getContext(), this.uiFragmentInterface, this.controller);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false, so the fragment framework attaches the returned view itself.
        View inflate = layoutInflater.inflate(LayoutIds.recordings_layout, viewGroup, false);
        this.context = getContext();
        return inflate;
    }

    @Override
    public void onDestroy() {
        Subscription subscription = this.recordingsSubscription;
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        String tag = getFragmentTag();
        // The grid is added only when no child fragment with this tag exists, which stops a second
        // copy being stacked. commitNow attaches it synchronously before the views below are found
        // and the title is set.
        if (childFragmentManager.findFragmentByTag(tag) == null) {
            this.gridFragment = new DetailsGridFragment();
            ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
            // The presenter takes changeListener and listType here, which is why subclasses must
            // set both before this runs.
            RecordingListPresenter recordingListPresenter = new RecordingListPresenter(this.uiFragmentInterface, this.controller, this.dialogHelper, this.changeListener);
            this.listPresenter = recordingListPresenter;
            recordingListPresenter.displayMode = this.listType;
            presenterSelector.addClassPresenter(ContentRow.class, recordingListPresenter);
            BrowseHelper.disableRowAnimations(presenterSelector);
            this.adapter = new androidx.leanback.widget.ArrayObjectAdapter(presenterSelector);
            this.gridFragment.setAdapter(this.adapter);
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            transaction.add(ViewIds.recording_list_frag_container, this.gridFragment, tag);
            transaction.commitNow();
        }
        this.titleText = (TextView) view.findViewById(ViewIds.episode_recording_header_title);
        this.noResultText = (TextView) view.findViewById(ViewIds.recording_no_result);
        this.hourTitleText = (TextView) view.findViewById(ViewIds.recorded_hour_title);
        this.setSeriesButton = (AnimatedButton) view.findViewById(ViewIds.episode_recording_header_set_series);
        this.optionButton = (AnimatedButton) view.findViewById(ViewIds.episode_recording_header_option);
        this.stopButton = (AnimatedButton) view.findViewById(ViewIds.episode_recording_header_stop);
        this.deleteAllButton = (AnimatedButton) view.findViewById(ViewIds.episode_recording_header_delete_all);
        this.divider = view.findViewById(ViewIds.divider);
        this.headerLayout = (LinearLayout) view.findViewById(ViewIds.recording_details_header);
        this.deleteAllButton.setFocusable(true);
        // Runs last because it writes into titleText, found just above.
        updateTitle();
    }

    @Override
    public boolean onPlaybackKey(KeyEvent keyEvent) {
        // DPAD_DOWN on a header button selects the first row of the list
        if (keyEvent.getAction() == 0 && !AppManager.coreManager.getAccessibilityHelper().isAccessibilityEnabled() && keyEvent.getKeyCode() == 20
                && (this.setSeriesButton.hasFocus() || this.stopButton.hasFocus() || this.optionButton.hasFocus() || this.deleteAllButton.hasFocus())) {
            // On key-down DPAD_DOWN (action 0, code 20) from a header button with accessibility
            // off, the first row is expanded when rows exist, and the key is consumed even when
            // the list is empty. Every other key goes to the base class and returns false.
            if (this.adapter.size() > 0) {
                RowPresenter.ViewHolder firstRowHolder = this.gridFragment.findRowViewHolderByPosition(0);
                RowPresenter rowPresenter = this.listPresenter;
                rowPresenter.setRowViewExpanded(firstRowHolder, true);
            }
            return true;
        }
        super.onPlaybackKey(keyEvent);
        return false;
    }

    @Override
    public boolean onKeyUp(KeyEvent keyEvent) {
        // KEYCODE_MEDIA_RECORD
        if (keyEvent.getKeyCode() == 130) {
            // MEDIA_RECORD opens the series options when the series is already recorded, otherwise
            // starts series setup; the key is consumed either way.
            if (this.series.isSeriesRecorded()) {
                this.actionHandler.recordContent(this.series.series, this.changeListener);
            } else {
                startSeriesSetting();
            }
            return true;
        }
        return super.onKeyUp(keyEvent);
    }

    public void showDeleteDialog() {
        // When AppUtils.isAccountReady() returns true only the disaster-recovery dialog appears;
        // otherwise the dialog helper gets the series content, a false flag and changeListener.
        if (AppUtils.isAccountReady()) {
            PurchaseDialogs.showDisasterRecoveryDialog();
            return;
        }
        this.dialogHelper.recordWithChannelNames(this.series.series, false, this.changeListener);
    }

    public void startSeriesSetting() {
        // Same account gate as showDeleteDialog; without series content nothing happens.
        if (AppUtils.isAccountReady()) {
            PurchaseDialogs.showDisasterRecoveryDialog();
            return;
        }
        ContentData contentData = this.series.series;
        if (contentData != null) {
            // A new presenter is built per call, and the content is wrapped with a channel
            // repository in an options holder.
            new RecordingActionPresenter(this.context, this.uiFragmentInterface, this.controller).recordProgram(new DalnoVikOptionsHolder(contentData, new SeriesChannelRepository(AppManager.component)), this.changeListener);
        }
    }

    public void updateHeader() {
        // Shows the episode summary, then one button set: set-series alone when the series is not
        // recorded, stop and options when it is, rebinding click handlers on each call.
        this.hourTitleText.setVisibility(0);
        this.hourTitleText.setText(this.series.getEpisodeSummary());
        if (!this.series.isSeriesRecorded()) {
            this.stopButton.setVisibility(8);
            this.optionButton.setVisibility(8);
            this.setSeriesButton.setVisibility(0);
            this.setSeriesButton.setOnClickListener(view -> startSeriesSetting());
        } else {
            this.setSeriesButton.setVisibility(8);
            this.stopButton.setVisibility(0);
            this.optionButton.setVisibility(0);
            this.stopButton.setOnClickListener(view -> showDeleteDialog());
            this.optionButton.setOnClickListener(view -> this.actionHandler.recordContent(this.series.series, this.changeListener));
        }
        // Reads recordings, so subclasses assign it before calling this; null or empty shows the
        // empty message.
        setEmptyVisible(StringUtils.isNullOrEmpty(this.recordings));
    }
}
