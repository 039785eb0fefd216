/*
 * Runs the recordings management screen as a child grid fragment whose first row is a recording
 * meter with a recorded tab and a scheduled tab, followed by card rows for the selected tab.
 * onViewCreated attaches the grid, builds the row adapter once, and may pick the starting tab from
 * the second path segment of the flow action. It then observes the view model's loading status,
 * toast text, errors, usage summary and tab data. The listener given to the tab selector calls
 * refreshTabs, which rebuilds every row after the meter from the view model's current values. Card
 * clicks are routed by row title to a list screen for the "See More" card or to a details screen.
 */
package app.recording;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.ui.ToastHelper;

import app.analytics.RemoteLogHub;
import app.animation.CardLayoutIds;
import app.animation.DimenIds;
import app.animation.LayoutIds;
import app.animation.StringIds;
import app.animation.TvControllerFragment;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.browse.paging.BrowseHelper;
import app.content.util.ContentUtils;
import app.di.AppComponent.RestClientComponent;
import app.error.ErrorAlert;
import app.content.dictionary.Dictionary;
import app.image.RecyclerScroller;
import app.movies.MovieRecordingDetailsFragment;
import app.recording.list.RecordingQuotaSummary;
import app.recordings.manage.BoolIntListener;
import app.recordings.manage.ManageRecordingsViewModel;
import app.settings.recordings.RecentlyRecordedMoviesFragment;
import app.settings.recordings.RecentlyRecordedSeriesFragment;
import app.settings.recordings.ScheduledEpisodesFragment;
import app.settings.recordings.ScheduledMoviesFragment;
import app.settings.recordings.ScheduledSeriesFragment;
import app.subscribe.TimeUtil;
import app.track.model.StringUtils;
import app.tv.mainmenu.BaseFragment;
import app.tv.presenters.CardConfig;
import app.tv.presenters.CardViewPool;
import app.tv.presenters.ContentCardPresenter;
import app.tv.presenters.ContentPresenterRow;
import app.tv.presenters.ContentRow;
import app.tv.presenters.GridRowPresenter;
import app.ui.details.DetailsGridFragment;
import app.util.TextBuilders;

import java.util.Collection;
import java.util.List;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.HeaderItem;

public class ManageRecordingsFragment
        extends BaseFragment
        implements OnItemViewSelectedListener, OnItemViewClickedListener {

    /**
     * Selected tab is read as 1 for recorded and 2 for scheduled throughout this class. Its
     * listener sends tab events to refreshTabs. It is built during field initialization, so the
     * app component and RecordingManager.instance must already be set when the fragment is
     * constructed.
     */
    public TabSelector tabState = new TabSelector(
            ((RestClientComponent) AppManager.component).getProfileManager(),
            new RecordingQuotaSummary(RecordingManager.instance, RecordingManager.instance.getUsageSummary()),
            new ManageRecordingsFragment.RecordingsItemListener());

    /**
     * Scrolls the grid to its top or bottom for the page keys in onKeyUp.
     */
    public RecyclerScroller scroller = new RecyclerScroller();
    public ManageRecordingsViewModel viewModel;
    /**
     * Null until setupRows runs. Index 0 is always the meter row, and every later index is a card
     * row appended by addRows, so a size of 1 means the tab has no content.
     */
    public ArrayObjectAdapter rowAdapter = null;
    // The 'No results' view
    public TextView emptyView;
    // the underlying rows in the screen
    public DetailsGridFragment rowsFragment;
    // Presenter handed to the recording rows
    public RecordingPresenterAdapter presenter;
    /**
     * Row the grid had selected at the last onResume or meter refresh; onItemSelected compares it
     * with the current row to detect a return to the top.
     */
    public int lastPosition;
    public Dictionary dictionary = ((RestClientComponent) AppManager.component).getClientDictionary();
    // Listener handed to the recording rows
    public BoolIntListener changeListener = (x, tabType) -> {/*Ignoring in this case*/};

    @Override
    public String getScreenName() {
        return "Settings/Manage Recordings";
    }

    /**
     * Focusability is also cleared, undoing what updateEmptyView turns on for accessibility, so
     * the hidden text cannot take focus.
     */
    public final void hideEmptyView() {
        emptyView.setFocusable(false);
        emptyView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The view model is scoped to this fragment and kept across configuration changes, so its
        // live data can already hold values when the observers below attach.
        viewModel = androidx.lifecycle.ViewModelProviders.of(this).get(ManageRecordingsViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The layout holds the container the grid fragment is placed into, and the empty view
        // found here is required by hideEmptyView and updateEmptyView, which must run only after
        // this method.
        isInitialized = true;
        uiTag = "manage_recording";
        View root = inflater.inflate(LayoutIds.tv_full_view_manage_recordings_fragment, container, false);
        emptyView = root.findViewById(ViewIds.manage_recording_no_results);
        return root;
    }

    @Override
    public void onDestroy() {
        // The presenter is created only in the first branch of onViewCreated, so it can be null
        // here.
        if (presenter != null) {
            presenter.dispose();
        }
        // Hides the spinner so it does not stay on the controller after this screen is gone.
        setLoading(false);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Disable accessibility for this screen if any fragment is on top.
        FragmentManager fm = getFragmentManager();
        // More than one back stack entry is taken to mean another fragment sits above this one, so
        // this screen's whole subtree is hidden from accessibility services.
        if(fm != null && fm.getBackStackEntryCount() > 1) {
            getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }

        logEvent("ManageRecordingFragment onResume()");
        viewModel.onScreenEntered();
        if (controller != null) {
            ((TvControllerFragment) controller).reportCurrentScreen();
        }
        // Seeds lastPosition so the deferred check in onItemSelected can tell when focus has come
        // back to row 0.
        lastPosition = rowsFragment.getSelectedPosition();
    }

    @Override
    public void onStart() {
        super.onStart();
        VerticalGridView gv = rowsFragment.gridView;
        // Aligned scrolling keeps the focused row at a fixed position. Only the bottom padding is
        // replaced; the other three sides keep their current values.
        gv.setFocusScrollStrategy(VerticalGridView.FOCUS_SCROLL_ALIGNED);
        gv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        gv.setPadding(gv.getPaddingLeft(), gv.getPaddingTop(), gv.getPaddingRight(), getContext().getResources().getDimensionPixelSize(DimenIds.tv_recordings_grid_bottom_padding));


    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Construct the underlying fragment inside this one
        FragmentManager fm = getChildFragmentManager();
        // All setup below, including the adapter and every observer, happens only when no child
        // fragment with this tag exists.
        if (fm.findFragmentByTag("ManageRecordingFragmentTag") == null) {
            rowsFragment = new DetailsGridFragment();
            rowsFragment.setOnItemViewClickedListener((androidx.leanback.widget.BaseOnItemViewClickedListener) this);
            rowsFragment.setOnItemViewSelectedListener((androidx.leanback.widget.BaseOnItemViewSelectedListener) this);

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(ViewIds.manage_recordings_fragment_container, rowsFragment, "ManageRecordingFragmentTag");
            // commitNow applies the transaction immediately rather than queueing it, so
            // rowsFragment is attached before the following lines use it.
            ft.commitNow();

            // Created before setupRows because the list row presenters receive it in their
            // constructors.
            presenter = new RecordingPresenterAdapter(getContext(),this.uiFragmentInterface, controller);

            setupRows();
            // Example: path segments ["x", "Scheduled"] select tab 2 and ["x", "recorded"] select
            // tab 1, ignoring case. Any other value, or fewer than two segments, leaves the tab
            // unchanged.
            if (flowAction != null && flowAction.pathSegments.size() >= 2) {
                final String tabName = flowAction.pathSegments.get(1);
                if (StringUtils.isNotEmpty(tabName)) {
                    if ("recorded".equalsIgnoreCase(tabName)) {
                        tabState.selectTab(1);
                    } else if ("scheduled".equalsIgnoreCase(tabName)) {
                        tabState.selectTab(2);
                    }
                }
            }

            // Every observer below is tied to this fragment's lifecycle, so callbacks stop once it
            // is destroyed.
            viewModel.loadingStatus.observe(this, loadingStatus -> {
                logEvent("Loading Status: " + loadingStatus);
                // The first status means loading; the next two mean data is available
                switch (loadingStatus.ordinal()) {
                    // Ordinal 0 shows the spinner and hides the empty text. Ordinals 1 and 2 hide
                    // the spinner and rebuild the adapter, which is a no-op once it exists, then
                    // re-evaluate the empty text. Any other ordinal is ignored.
                    case 0:
                        setLoading(true);
                        this.hideEmptyView();
                        break;
                    case 1:
                    case 2:
                        setLoading(false);
                        this.setupRows();
                        this.updateEmptyView();
                        break;
                }
            });

            // Only "error" and "in_progress" show a toast. Any value still stamps the static
            // refresh time on ManageRecordingsViewModel, which is shared by every instance.
            viewModel.downloadStatusText.observe(this, status -> {
                if (status.equals("error")) {
                    ToastHelper.showToast(requireContext(),
                            dictionary.getString(StringIds.recordings_data_fetch_error),
                            ToastHelper.Duration.LONG);
                } else if (status.equals("in_progress")) {
                    ToastHelper.showToast(requireContext(),
                            dictionary.getString(StringIds.has_more_recordings_data),
                            ToastHelper.Duration.LONG);
                }
                ManageRecordingsViewModel.lastRefreshMillis = TimeUtil.currentTimeMillis();
            });
            viewModel.errors.observe(this, error -> {
                // Null errors are skipped. Otherwise an alert is shown whose retry listener wraps
                // the error's own retry action.
                if (error != null) {
                    Throwable t = error.throwable;
                    rx.functions.Action0 retry = error.retryAction;
                    ErrorAlert.Builder builder =
                            new ErrorAlert.Builder(TextBuilders.concatThrowable("Manage recordings: load all recordings error: ", t));
                    builder.setRetryListener(new RetryDialogListener(this, retry));
                    builder.cause = t;
                    builder.setContext(getContext());
                    builder.show(getActivity());
                }
            });
            viewModel.usageSummary.observe(this, summary -> {
                // The new summary is stored on tabState, and only row 0, the meter, is rebound.
                // This relies on setupRows having created rowAdapter before this observer was
                // registered.
                tabState.recordingMeterModel = summary;
                rowAdapter.notifyItemRangeChanged(0, 1);
            });
            viewModel.recordedData.observe(this, data -> {
                // Recorded data is applied only while the recorded tab is shown. Otherwise it
                // waits in the live data until refreshTabs reads it on a tab switch.
                if (tabState.selectedTab == 1) {
                    refreshTabs(1);
                }
            });
            viewModel.scheduledData.observe(this, data -> {
                // Scheduled data is applied only while the scheduled tab is shown, for the same
                // reason.
                if (tabState.selectedTab == 2) {
                    refreshTabs(2);
                }
            });
            viewModel.upgradeToast.observe(this, flag -> {
                // Only a true flag shows the upgrade toast.
                if (flag) {
                    ToastHelper.showToast(requireContext(),
                            dictionary.getString(StringIds.new_ndvr_subscription_upgrade_detected),
                            ToastHelper.Duration.LONG);
                }
            });
        }
    }

    /**
     * Sets up the row presenters and the row adapter, starting with the recording meter row.
     */
    public final void setupRows() {

        // Guards against rebuilding, since the loading observer calls this method each time data
        // arrives.
        if (rowAdapter == null) {
            ClassPresenterSelector rowSelector = new ClassPresenterSelector();

            // The selector picks a presenter by the row object's class. Meter data gets the meter
            // presenter, CardViewPool rows built by addRows get the grid presenter, and the two
            // list row classes get RecordingListPresenter, with a header presenter only for
            // ContentPresenterRow.
            rowSelector.addClassPresenter(RecordingMeterPresenter.RecordingMeterData.class, new RecordingMeterPresenter());

            GridRowPresenter gridRowPresenter = new GridRowPresenter();
            gridRowPresenter.horizontalSpacing = getResources().getDimensionPixelSize(DimenIds.poster_row_margin);
            rowSelector.addClassPresenter(CardViewPool.class, gridRowPresenter);

            RowPresenter headerListPresenter = new RecordingListPresenter(this.uiFragmentInterface, controller, presenter, changeListener);
            headerListPresenter.setHeaderPresenter(new RecordingHeaderPresenter(this));
            rowSelector.addClassPresenter(ContentPresenterRow.class, headerListPresenter);
            rowSelector.addClassPresenter(ContentRow.class, new RecordingListPresenter(this.uiFragmentInterface, controller, presenter, changeListener));


            // Do not use animations in the rows
            BrowseHelper.disableRowAnimations(rowSelector);

            rowAdapter = new ArrayObjectAdapter(rowSelector);
            RecordingMeterPresenter.RecordingMeterData data = new RecordingMeterPresenter.RecordingMeterData(tabState, new RecordingsRowListener());
            // The meter row is added first, so it sits at index 0, which refreshTabs and
            // updateEmptyView rely on.
            rowAdapter.add(rowAdapter.size(), data);
            rowsFragment.setAdapter(rowAdapter);
        }
    }

    @Override
    public void onItemSelected(androidx.leanback.widget.Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        Row selectedRow = (Row) row;
        final int tabType = tabState.selectedTab;
        // Tab views are looked up inside the selected row's view. When both text tabs are missing,
        // the row has no tabs and focus is left alone.
        TextView recordsTab = rowViewHolder.view.findViewById(ViewIds.record_tab);
        TextView scheduleTab = rowViewHolder.view.findViewById(ViewIds.schedule_tab);
        View imageTabRecords = rowViewHolder.view.findViewById(ViewIds.recorded_tab_image);
        View imageTabSchedule = rowViewHolder.view.findViewById(ViewIds.scheduled_tab_image);
        if (recordsTab != null && scheduleTab != null) {
            // Focus is moved to the tab matching tabState, 1 for recorded and any other value for
            // scheduled, so moving into the meter row lands on the active tab.
            if (tabType == 1) {
                scheduleTab.clearFocus();
                recordsTab.requestFocus();
                imageTabSchedule.clearFocus();
                imageTabRecords.requestFocus();
            } else {
                recordsTab.clearFocus();
                scheduleTab.requestFocus();
                imageTabRecords.clearFocus();
                imageTabSchedule.requestFocus();
            }
        }

        // The inherited contentData field tracks the focused card and is cleared when the
        // selection is not content.
        contentData = item instanceof ContentData ? (ContentData) item : null;

        // Runs on a later message of this thread's looper, after the grid has applied the new
        // selection.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Focus moved back to the top row: refresh the recording meter row
                if (lastPosition > 1 && rowsFragment.getSelectedPosition() == 0) {
                    rowAdapter.notifyItemRangeChanged(0, 1);
                    lastPosition = rowsFragment.getSelectedPosition();
                }
            }
        });
    }

    @Override
    public void onItemClicked(androidx.leanback.widget.Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        Row clickedRow = (Row) row;
        // Only ContentData items respond; other clicks are ignored.
        if (item instanceof ContentData) {
            ContentData data = (ContentData) item;

            // Row titles come from the same string ids that addRows uses for headers, and the
            // match ignores case.
            String moviesTitle = Dictionary.getInstance().getString(StringIds.manage_recordings_movies_title);
            String seriesTitle = Dictionary.getInstance().getString(StringIds.manage_recordings_series_title);
            String scheduledEpisodesTitle = Dictionary.getInstance().getString(StringIds.manage_recordings_scheduled_episodes_title);

            final int tabType = tabState.selectedTab;

            // Details type is 1 on the recorded tab and 2 for any other tab value.
            final int recordingDetailsType = tabType == 1 ? 1 : 2;

            if (clickedRow.getHeaderItem().getName().equalsIgnoreCase(moviesTitle)) {
                // "See More" is the content id of the extra card that addRows appends when a list
                // has more than 15 items.
                if ("See More".equals(data.contentId)) {
                    if (tabType == 1) {
                        ((UiFlowNavigator) uiFragmentInterface).pushUIFragment(new RecentlyRecordedMoviesFragment(), true);
                    } else {
                        ((UiFlowNavigator) uiFragmentInterface).pushUIFragment(new ScheduledMoviesFragment(), true);
                    }
                } else {
                    MovieRecordingDetailsFragment fragment = new MovieRecordingDetailsFragment();
                    fragment.contentData2 = data;
                    // Playback started from the details screen calls back into the view model as
                    // if this screen had been entered again.
                    fragment.onPlayAction = () -> viewModel.onScreenEntered();

                    // This screen's subtree is hidden from accessibility before the details screen
                    // is pushed on top of it.
                    getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    ((UiFlowNavigator) uiFragmentInterface).pushUIFragmentIfDifferent(fragment);
                }
            } else if (clickedRow.getHeaderItem().getName().equalsIgnoreCase(seriesTitle)) {
                if ("See More".equals(data.contentId)) {
                    if (tabType == 1) {
                        ((UiFlowNavigator) uiFragmentInterface).pushUIFragment(new RecentlyRecordedSeriesFragment(), true);
                    } else {
                        ((UiFlowNavigator) uiFragmentInterface).pushUIFragment(new ScheduledSeriesFragment(), true);
                    }
                } else {
                    openRecordingDetails(data, recordingDetailsType);
                }
            } else if (clickedRow.getHeaderItem().getName().equalsIgnoreCase(scheduledEpisodesTitle)) {
                // No tab check is made here, because refreshTabs builds the scheduled episodes row
                // only for tab 2.
                if ("See More".equals(data.contentId)) {
                    ((UiFlowNavigator) uiFragmentInterface).pushUIFragment(new ScheduledEpisodesFragment(), true);
                } else {
                    openRecordingDetails(data, recordingDetailsType);
                }
            }
        }
    }

    @Override
    public boolean onKeyUp(KeyEvent event) {
        // Custom key handling
        switch (event.getKeyCode()) {
            // Back hides the spinner and then breaks out, so the super implementation still
            // handles the key.
            case KeyEvent.KEYCODE_BACK:
                ((TvControllerFragment) controller).hideSpinner();
                break;
            // Page keys jump the grid to its first or last row and are consumed.
            case KeyEvent.KEYCODE_PAGE_UP:
                scroller.scrollToTop(rowsFragment.gridView);
                return true;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                scroller.scrollToBottom(rowsFragment.gridView);
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // fall-through
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Both play keys are consumed here with no action.
                return true;
            default:
                break;
        }
        return super.onKeyUp(event);
    }

    public final void logEvent(String message) {
        RemoteLogHub.getInstance().logDebug("ManageRecordings", message);
    }

    /**
     * A size of 1 means only the meter row is present. The text then depends on the tab: the
     * recorded text for tab 1 and the scheduled text for any other.
     */
    public final void updateEmptyView() {
        final int tabType = tabState.selectedTab;
        if (rowAdapter.size() == 1) {
            emptyView.setText(dictionary.getString(tabType == 1 ? StringIds.recorded_tab_empty_state_text : StringIds.scheduled_tab_empty_state_text));
            emptyView.setVisibility(View.VISIBLE);
            // Let accessibility users reach the empty state text
            if(AppManager.coreManager.getAccessibilityHelper().isEnabled()) {
                emptyView.setFocusable(true);
            }
        } else {
            this.hideEmptyView();
        }
    }

    public final void refreshTabs(int tabType) {
        // Remove anything beyond the 0th element
        if (rowAdapter.size() > 1) {
            ArrayObjectAdapter adapter = rowAdapter;
            // Example: a size of 4 gives min(4, 3) = 3, and removeItems(1, 3) leaves only the
            // meter at index 0.
            int itemsToRemove = Math.min(adapter.size(), adapter.size() - 1);
            if (itemsToRemove > 0) {
                adapter.removeItems(1, itemsToRemove);
            }
        }

        // Hidden first; updateEmptyView at the end decides again once the new rows are in.
        this.hideEmptyView();

        if (tabType == 1) {
            ManageRecordingsViewModel.RecordedData recorded = viewModel.recordedData.getValue();
            if (recorded != null) {
                // Row order on the recorded tab is series then movies. addRows skips empty lists,
                // so when every list is empty only the meter row remains and the empty text
                // appears.
                this.addRows(recorded.series, StringIds.manage_recordings_series_title);
                this.addRows(recorded.movies, StringIds.manage_recordings_movies_title);
            }
            RemoteLogHub logHub = RemoteLogHub.getInstance();
            ViewedScreenEvent event = new ViewedScreenEvent("Manage Recordings/Recorded");
            // A screen view event is emitted on every refresh, including data changes, not just
            // tab switches.
            logHub.events.screenViews.onNext(event);
        } else if (tabType == 2) {
            // Row order on the scheduled tab is series, individual episodes, then movies. Any tab
            // value other than 1 or 2 only clears rows and updates the empty text.
            ManageRecordingsViewModel.ScheduledData scheduled = viewModel.scheduledData.getValue();
            if (scheduled != null) {
                this.addRows(scheduled.series, StringIds.manage_recordings_series_title);
                this.addRows(scheduled.individualEpisodes, StringIds.manage_recordings_scheduled_episodes_title);
                this.addRows(scheduled.movies, StringIds.manage_recordings_movies_title);
            }
            RemoteLogHub logHub = RemoteLogHub.getInstance();
            ViewedScreenEvent event = new ViewedScreenEvent("Manage Recordings/Scheduled");
            logHub.events.screenViews.onNext(event);
        }
        this.updateEmptyView();
    }

    /**
     * Show or hide the spinner.
     */
    public final void setLoading(boolean loading) {
        // Without a controller, nothing is shown or hidden.
        if (controller != null) {
            if (loading) {
                ((TvControllerFragment) controller).showSpinner();
            } else {
                ((TvControllerFragment) controller).hideSpinner();
            }
        }
    }

    /**
     * Adds a row of recording cards.
     *
     * @param data       Data underlying the row
     * @param titleResId string resource id of the row's title
     */
    public final void addRows(List<ContentData> data, int titleResId) {
        // An empty list adds no row, so no header appears for it.
        if (StringUtils.isEmpty((Collection) data)) {
            return;
        }

        CardConfig config = new CardConfig(2);
        config.layoutType = CardLayoutIds.ManageRecordingViewImageCardView;
        config.showDetails = false;
        ContentCardPresenter cardPresenter = new ContentCardPresenter(config);
        ArrayObjectAdapter cardAdapter = new ArrayObjectAdapter(cardPresenter);

        // The size is checked after each add, so at most 15 cards are placed. Example: with 20
        // items, 15 cards are added, and the check below appends a 16th "See More" card.
        for (ContentData cD : data) {
            cardAdapter.add(cD);
            if (cardAdapter.size() >= 15) {
                break;
            }
        }

        // Add "See more" card only if the total item of items exceed the max rows that can be viewed
        if (data.size() > 15) {
            // The second argument, "See More", becomes the content id that onItemClicked matches
            // to open the full list screen.
            ContentData seeMoreItem = ContentUtils.createHeader(dictionary.getString(StringIds.module_see_more_title), "See More");
            cardAdapter.add(cardAdapter.size(), seeMoreItem);
        }

        String title = dictionary.getString(titleResId);
        HeaderItem parentHeader = new HeaderItem(title);
        // The title doubles as the header's content description for accessibility.
        parentHeader.setContentDescription(title);

        ArrayObjectAdapter rows = rowAdapter;
        // Wrapped as CardViewPool so the selector renders it with the grid row presenter
        // configured in setupRows.
        CardViewPool content = new CardViewPool(parentHeader, cardAdapter);
        rows.add(rows.size(), content);
    }

    /**
     * Takes the user to the the appropriate details page for the selected contentData/Series
     *
     * @param contentData           The selected ContentData
     * @param recordingDetailsType  Type of the details page: 1 for recorded, 2 for scheduled
     */

    public final void openRecordingDetails(ContentData contentData, int recordingDetailsType) {
        Bundle params = new Bundle();
        // Flags in the bundle ask the created screen to open recording details of the given type.
        params.putBoolean("NavigateToRecordingDetails", true);
        params.putInt("RecordingDetailsType", recordingDetailsType);

        UiFlowNavigator navigator = (UiFlowNavigator) this.uiFragmentInterface;
        BaseFragment fragment = navigator.createFragment(contentData, params);

        // When the navigator creates no fragment for this content, the click does nothing.
        if (fragment != null) {
            navigator.pushUIFragment(fragment, true);
        }
    }

    /**
     * Both callbacks rebuild the rows for the given tab; the shouldRefresh flag is not consulted.
     */
    public class RecordingsItemListener implements TabSelector.TabSelectionListener {
        @Override
        public void onTabDataChanged(int tabType) {
            refreshTabs(tabType);
        }

        @Override
        public void onTabSelected(int tabType, boolean shouldRefresh) {
            refreshTabs(tabType);
        }
    }

    /**
     * Passed to the meter row's data. Fetch progress drives the spinner, and a tab change from the
     * meter is forwarded to tabState.
     */
    public class RecordingsRowListener implements RecordingCallback {

        @Override
        public void onRecordingDataFetch(boolean inProgress) {
            if (inProgress) {
                setLoading(true);
            } else {
                setLoading(false);
                // After a fetch ends, the empty text is re-evaluated against the rows currently in
                // the adapter.
                updateEmptyView();
            }
        }

        @Override
        public void onChangeTab(int tabIndex) {
            tabState.selectTab(tabIndex);
        }

        /**
         * Opens the TV settings screen, as the menu's settings tab does.
         */
        public void openSettings() {
            ((UiFlowNavigator) uiFragmentInterface).pushUIFragment(BaseFragment.createFragmentForCategory("settings"), true);
        }
    }
}
