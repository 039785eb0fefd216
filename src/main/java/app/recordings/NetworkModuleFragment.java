/*
 * Abstract screen that loads tile sections from a subclass-provided DetailMetadata and shows them
 * as leanback rows inside a FullViewTitleFragment child. onCreate builds the row adapter, the
 * module source and a view model observer. onViewCreated attaches the child and starts
 * loadSections, and a network id later posted to the view model reloads through loadNetwork. Both
 * loads share one subscription, so starting either cancels the other. Clicks store the module and
 * positions that ContentSelectionHandler reads. Inline content is driven by contentHelper, created
 * once in onCreateView.
 */
package app.recordings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseGridView;

import rx.Subscriber;
import rx.Subscription;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.analytics.RemoteLogHub;
import app.animation.LayoutIds;
import app.animation.StringIds;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.browse.paging.BrowseHelper;
import app.content.dictionary.Dictionary;
import app.content.util.ContentUtils;
import app.detail.model.DetailMetadata;
import app.image.ChannelLogoLoader;
import app.image.RecyclerScroller;
import app.recording.KeyShortcutPresenter;
import app.settings.recordings.RecentlyRecordedMoviesFragment;
import app.settings.recordings.RecentlyRecordedSeriesFragment;
import app.settings.recordings.RecordingsListFragment;
import d.a.a.a.b.tiles.TileSection;
import app.track.model.StringUtils;
import app.tv.mainmenu.BaseFragment;
import app.tv.presenters.FullBleedRowPresenter;
import app.tv.presenters.GridRowPresenter;
import app.ui.badge.BadgeListener;
import app.ui.inline.TextState;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

/**
 * Displays the network details.
 */
public abstract class NetworkModuleFragment extends BaseFragment implements OnItemViewClickedListener, OnItemViewSelectedListener, BadgeListener {

    /**
     * Used as the log name in handleLoadError.
     */
    public static final String TAG = NetworkModuleFragment.class.getSimpleName();

    // main row fragment
    public FullViewTitleFragment modulesFragment;

    // source of the modules, title and screen name
    public DetailMetadata moduleSource;

    // screen views and listeners
    public View noResultsView;
    /**
     * Both listeners are set to this fragment in onCreate and handed to the modules fragment in
     * onViewCreated.
     */
    public OnItemViewSelectedListener selectionListener;
    public OnItemViewClickedListener mainListener;
    /**
     * Null until onCreateView; selection, click, key and deletion handling all call into it.
     */
    public InlineInfoController contentHelper;
    /**
     * Handed to every ListRow that RowBuilder builds.
     */
    public KeyShortcutPresenter navigationHelper;

    // row rendering
    public RowBuilder presenterSelector;
    /**
     * In loadSections a row is added exactly when a module is added to modules, so row i matches
     * modules.get(i).
     */
    public androidx.leanback.widget.ArrayObjectAdapter rowsAdapter;

    // module data
    public List<TileSection> modules = new ArrayList<>();
    /**
     * Every emitted section, including those without data; modules holds only those that received
     * a row.
     */
    public List<TileSection> loadedModules = new ArrayList<>();
    /**
     * Index of the clicked row from rowsAdapter.indexOf, which gives -1 when the row isn't in the
     * adapter.
     */
    public int rowPosition;
    /**
     * Index of the clicked item within its row; canDisplayRow accepts only values from 0 to row
     * size minus 1.
     */
    public int itemPosition;
    /**
     * Module of the clicked row, or null when the row index is past the end of modules.
     */
    public TileSection selectedModule;
    public ContentData selectedContent;

    /**
     * The current load; each loadSections or loadNetwork cancels the previous one before replacing
     * it.
     */
    public Subscription subscription;
    public RecyclerScroller keyHandler = new RecyclerScroller();
    /**
     * From the "network" argument. It is the referrer for the see-all page, the text state for
     * inline content and the filter for logo lookup in ContentSelectionHandler.
     */
    public String network;
    public String networkTitle;
    /**
     * Its status data carries a network id to reload. loadSections posts an empty string on
     * completion, and loadNetwork ignores it.
     */
    public RecordingsViewModel viewModel;

    /**
     * Called once in onCreate, after the arguments are read; the result provides modules, title
     * and screen name.
     */
    public abstract DetailMetadata createModuleSource();

    @Override
    public void onItemSelected(Presenter.ViewHolder holder, Object item, RowPresenter.ViewHolder viewHolder, Row row) {
        Row rowItem = (Row) row;
        if (item instanceof ContentData) {
            // The focused item is also kept in selectedContent.
            ContentData contentItem = selectedContent = (ContentData) item;

            // dynamic inline
            if (viewHolder instanceof GridRowPresenter.InlineViewHolder) {
                // Makes the view clickable again after onItemClicked disabled it for an inline
                // row.
                holder.view.setClickable(true);
                contentHelper.onFocusChanged();
            }

            // if the item matches the focused inline content, handle it as a click
            if (contentHelper.matchesFocused(contentItem)) {
                // Refocusing the item whose inline info is already open runs the click path again
                // with the same row.
                onItemClicked(holder, item, viewHolder, rowItem);
            }

        } else {
            // Focus on anything that isn't ContentData closes open inline content.
            if (contentHelper != null) {
                contentHelper.hide();
            }
        }

        // Runs after every selection so the full bleed scroll strategy is reapplied.
        updateFullBleedFocus();
    }

    @Override
    public void onContent(ContentData data) {
        // Ignored without a navigator or without data.
        if (uiFragmentInterface != null && data != null) {
            Bundle args = new Bundle();

            // add the network logo to the arguments
            String networkUrl = ChannelLogoLoader.findLogoUrl(data, null);

            // network items use their own id
            if (data.dataType == ContentData.Type.NETWORK) {
                networkUrl = data.contentId;
            }

            // A null or empty URL leaves the "network" key out.
            if (StringUtils.hasText(networkUrl)) {
                args.putString("network", networkUrl);
            }

            UiFlowNavigator navigator = (UiFlowNavigator) uiFragmentInterface;
            BaseFragment fragment = navigator.createFragment(data, args);
            if (fragment != null) {
                navigator.pushUIFragment(fragment, true);
            }
        }
    }

    @Override
    public void onControlsVisibilityChanged(boolean visible) {
        // Any change in controls visibility reloads every section from scratch.
        loadSections();
    }

    @SuppressLint("RestrictedApi")
    public final void updateFullBleedFocus() {
        // Applies only when the first module that received a row uses the full_bleed template.
        if (StringUtils.isNotEmpty(modules)
                && "full_bleed".equals(modules.get(0).templateId)) {
            androidx.leanback.app.RowsSupportFragment moduleRowFragment = modulesFragment.getRowsSupportFragment();
            BaseGridView gridView = moduleRowFragment != null ? moduleRowFragment.getVerticalGridView() : null;
            if (gridView != null) {
                // FOCUS_SCROLL_ITEM scrolls only as far as needed to keep the focused item in
                // view, rather than aligning it to a fixed keyline.
                gridView.setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ITEM);
            }
        }
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder holder, Object item, RowPresenter.ViewHolder viewHolder, Row row) {
        // Cleared first, so a click that doesn't reach the module lookup leaves no stale module
        // for analytics.
        selectedModule = null;
        if (item instanceof ContentData && uiFragmentInterface != null) {
            ContentData data = (ContentData) item;

            // Positions are stored before any branch so that ContentSelectionHandler and
            // canDisplayRow can read them later.
            itemPosition = BrowseHelper.indexOfItem(data, (ListRow) row);
            rowPosition = rowsAdapter.indexOf(row);

            // if the view all link is clicked, display a view all page
            selectedModule = (rowPosition < modules.size() ? modules.get(rowPosition) : null);
            if ("See More".equals(data.contentId)) {
                // Recording sections open their own list screens with details-on-click turned off.
                // Any other section opens NetworkSeeAllFragment with this module and the network
                // as referrer.
                if (selectedModule.sectionId.equals("recently_recorded_movies")) {
                    RecordingsListFragment fragment = new RecentlyRecordedMoviesFragment();
                    fragment.openDetailsOnClick = false;
                    ((UiFlowNavigator) uiFragmentInterface).pushUIFragment(fragment, true);
                } else if (selectedModule.sectionId.equals("recently_recorded_series")) {
                    RecordingsListFragment fragment = new RecentlyRecordedSeriesFragment();
                    fragment.openDetailsOnClick = false;
                    ((UiFlowNavigator) uiFragmentInterface).pushUIFragment(fragment, true);
                } else {
                    NetworkSeeAllFragment fragment = new NetworkSeeAllFragment();
                    fragment.uiTag = "home";
                    fragment.moduleData = selectedModule;
                    fragment.referrer = network;
                    ((UiFlowNavigator) uiFragmentInterface).pushUIFragment(fragment, true);
                }
            } else if (viewHolder instanceof GridRowPresenter.InlineViewHolder) {
                GridRowPresenter.InlineViewHolder inlineHolder = (GridRowPresenter.InlineViewHolder) viewHolder;
                // onItemSelected makes the view clickable again when an inline item is focused.
                holder.view.setClickable(false);
                // if a network is clicked call the handler for it
                if (ContentData.Type.NETWORK.equals(data.dataType)) {
                    showNetworkFragment(data);
                } else if (ContentData.Type.SERVICE.equals(data.dataType)) {
                    showServiceFragment(data.getServiceData());
                } else {
                    // Other content opens inline info in the row's container, with the network
                    // wrapped as its text state.
                    contentHelper.selectWithInfo(inlineHolder.inlineContainer, data, holder.view, new TextState(network));
                }
            }
        }
    }

    @Override
    public String getScreenName() {
        // Relies on moduleSource, which onCreate sets.
        return moduleSource.getSubtitle();
    }

    /**
     * Each value stays null when there are no arguments or its key is absent.
     */
    public void readArguments() {
        if (getArguments() != null) {
            // get the values provided in arguments
            network = getArguments().getString("network");
            networkTitle = getArguments().getString("network_title");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read first, so network and networkTitle are set before createModuleSource
        // runs.
        readArguments();
        isInitialized = true;
        mainListener = this;
        selectionListener = this;

        // row adapter and helper
        Context context = getContext();
        BrowseRowPresenterSelector selector = new BrowseRowPresenterSelector(context, this);
        // Row animations are turned off on the selector before it backs the adapter.
        BrowseHelper.disableRowAnimations(selector);
        rowsAdapter = new androidx.leanback.widget.ArrayObjectAdapter(selector);
        moduleSource = createModuleSource();
        presenterSelector = new RowBuilder();
        navigationHelper = new KeyShortcutPresenter(uiFragmentInterface, controller);
        // reload the modules for the network id posted by the view model
        viewModel = androidx.lifecycle.ViewModelProviders.of(this).get(RecordingsViewModel.class);
        // Each posted status string goes to loadNetwork. Observing with this fragment as lifecycle
        // owner stops delivery once the fragment is destroyed.
        viewModel.getStatusData().observe(this, this::loadNetwork);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.module_container_layout, container, false);
        noResultsView = root.findViewById(ViewIds.no_results);
        // create the inline content helper once
        if (contentHelper == null) {
            // Kept across view recreation, since the fragment instance can outlive its view.
            contentHelper = ContentUtils.newRowBinder(uiFragmentInterface, controller, new ContentSelectionHandler(this));
        }
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops sections from being delivered to a destroyed fragment.
        cancelSubscription();
    }

    @Override
    public void onStart() {
        super.onStart();

        // When the screen returns with a row past position 1 selected, the title stays hidden.
        if (modulesFragment != null && modulesFragment.getSelectedPosition() > 1) {
            modulesFragment.getTitleView().setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fragmentManager = getChildFragmentManager();

        // create the fragment if it doesn't exist
        if (fragmentManager.findFragmentByTag("ModulesFragment") == null) {
            // Listeners, adapter and title are wired only when the child is created here, not when
            // the manager already holds one.
            modulesFragment = createModulesFragment();
            OnItemViewClickedListener clickListener = mainListener;
            modulesFragment.setOnItemViewClickedListener(clickListener);
            DetailsSupportFragment detailsFragment = modulesFragment;
            detailsFragment.setOnItemViewSelectedListener(selectionListener);
            detailsFragment.setAdapter(rowsAdapter);
            androidx.leanback.app.BrandedSupportFragment brandedFragment = modulesFragment;
            brandedFragment.setTitle(moduleSource.getTitle());
            androidx.fragment.app.FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
            fragTransaction.replace(ViewIds.module_fragment_container, modulesFragment, "ModulesFragment");
            // commitNow attaches the child at once, before loadSections below starts filling its
            // adapter.
            fragTransaction.commitNow();
        }

        // load all sections if this is the first load
        if (StringUtils.isEmpty(modules)) {
            loadSections();
        }
    }

    public FullViewTitleFragment createModulesFragment() {
        return new FullViewTitleFragment();
    }

    public void onRowLoaded(int position, androidx.leanback.widget.ArrayObjectAdapter result) {
        // Selects the row without animation. If the item at itemPosition holds inline focus, the
        // inline view is hidden and an inject is scheduled.
        modulesFragment.getRowsSupportFragment().setSelectedPosition(position, false);
        if (canDisplayRow(result)) {
            resetModuleState();
            contentHelper.scheduleInject();
        }
    }

    public final boolean canDisplayRow(androidx.leanback.widget.ArrayObjectAdapter row) {
        // Example: in a row of 5, itemPosition 4 checks item 4, while itemPosition 5 or -1 returns
        // false.
        if (row != null
                && (row.size()) > itemPosition
                && itemPosition > -1
                && (row.get(itemPosition)) instanceof ContentData) {
            ContentData data = (ContentData) row.get(itemPosition);
            return contentHelper.matchesFocused(data);
        }
        return false;
    }

    /**
     * Returns the item adapter of the list row at the given position, if there is one.
     */
    public final androidx.leanback.widget.ArrayObjectAdapter getRowAdapter(int position) {
        androidx.leanback.widget.ArrayObjectAdapter adapter = rowsAdapter;
        // Null when the position is out of range, the row is not a ListRow, or its item adapter is not
        // an ArrayObjectAdapter.
        if (adapter != null && adapter.size() > position && rowsAdapter.get(position) instanceof ListRow) {
            ObjectAdapter rowAdapter = ((ListRow) rowsAdapter.get(position)).getAdapter();
            if (rowAdapter instanceof androidx.leanback.widget.ArrayObjectAdapter) {
                return (androidx.leanback.widget.ArrayObjectAdapter) rowAdapter;
            }
        }
        return null;
    }

    /**
     * Load data for all modules on screen
     */
    public final void loadSections() {
        // Any running load, including one started by loadNetwork, is dropped first.
        cancelSubscription();
        // Playing stays true until the first section, completion or error turns it off.
        setPlaying(true);
        subscription = moduleSource
                .loadModules(new String[]{})
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    // Marks that this load's first section has arrived. Old rows are cleared only
                    // then, so they stay visible until new data comes.
                    private boolean received = false;
                    // Tracks whether any section with data has produced a row in this load yet.
                    private boolean anyAdded = false;

                    @Override
                    public void onCompleted() {
                        // Passing null shows the empty state without logging when no module had
                        // data.
                        handleLoadError(NetworkModuleFragment.this, null);
                        setPlaying(false);
                        // The empty string reaches loadNetwork through the observer, which ignores
                        // it, so completion doesn't trigger a reload.
                        viewModel.getStatusData().setValue("");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        setPlaying(false);
                        handleLoadError(NetworkModuleFragment.this, throwable);
                    }

                    @Override
                    public void onNext(Object item) {
                        TileSection module = (TileSection) item;
                        if (!received) {
                            loadedModules.clear();
                            modules.clear();
                            rowsAdapter.clear();
                            setPlaying(false);
                        }

                        loadedModules.add(module);
                        // Sections without data go into loadedModules only, so they get no row and
                        // the module indexes stay aligned with rows.
                        if (module.hasData()) {
                            // full bleed section is displayed as the first row
                            if ("full_bleed".equals(module.templateId)) {
                                rowsAdapter.add(rowsAdapter.size(), new FullBleedRowPresenter.FullBleedModuleItem(module));
                            } else {
                                ListRow row = presenterSelector.buildRow(module, navigationHelper);
                                rowsAdapter.add(rowsAdapter.size(), row);
                            }
                            modules.add(module);

                            // setAlignment(0) is applied only when the first module with data is full bleed.
                            if (!anyAdded && "full_bleed".equals(module.templateId)) {
                                androidx.leanback.app.RowsSupportFragment rowsFragment = modulesFragment.getRowsSupportFragment();
                                if (rowsFragment != null) {
                                    rowsFragment.setAlignment(0);
                                }
                            }
                            anyAdded = true;
                        }

                        if (!received) {
                            // The first section hides the empty view; focus moves into the rows
                            // only if this fragment is visible.
                            noResultsView.setVisibility(View.GONE);
                            if (isVisible()) {
                                View fragView = modulesFragment.getView();
                                if (fragView != null) {
                                    fragView.requestFocus();
                                }
                            }
                        }
                        received = true;
                    }
                });
    }

    /**
     * Shows the empty state when no module was loaded and logs the error, if there is one.
     */
    public static void handleLoadError(NetworkModuleFragment networkModuleFragment, Throwable error) {
        // Acts only when no module got a row. If any row exists, the error is neither shown nor
        // logged.
        if (StringUtils.isEmpty(networkModuleFragment.modules)) {
            networkModuleFragment.rowsAdapter.clear();
            networkModuleFragment.noResultsView.setVisibility(View.VISIBLE);
            com.symerex.client.connect.core.ui.ToastHelper.showToast(networkModuleFragment.requireContext(), Dictionary.getInstance().getString(StringIds.full_tv_empty_state_text));
            if (error != null) {
                RemoteLogHub logHub = RemoteLogHub.getInstance();
                String name = TAG;
                Object[] parameters = new Object[]{error};
                logHub.log(name, EventConstants.LogLevel.ERROR,
                        "Error occurs on onAllSectionsLoaded() : {}", parameters);
            }
        }
    }

    public final void loadNetwork(String networkId) {
        // A null or empty id, such as the empty string that loadSections posts on completion, does
        // nothing.
        if (StringUtils.hasText(networkId)) {
            // reset row content
            String[] networkIds = new String[]{networkId};
            cancelSubscription();
            setPlaying(true);
            // Sections for this network go to SectionUpdateObserver rather than the rebuilding
            // subscriber used by loadSections.
            subscription = moduleSource
                    .loadModules(networkIds)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new SectionUpdateObserver(this));
        }
    }

    public final void resetModuleState() {
        // hide the inline content if it is showing
        if (contentHelper.isShowing()) {
            contentHelper.requestInfoFocus();
            contentHelper.hide();
        }
    }

    @Override
    public boolean onKeyUp(KeyEvent event) {
        // Back always stops playing. It is consumed only when inline content was open; otherwise
        // the base class handles it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setPlaying(false);
            // if the selected module shows inline content, the back should hide the inline
            if (contentHelper.isShowing()) {
                resetModuleState();
                return true;
            }
        } // revert focus to the top of the grid
        else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
            // Page up and page down close inline content, jump the grid through keyHandler and are
            // always consumed.
            resetModuleState();
            keyHandler.scrollToTop(modulesFragment.getRowsSupportFragment().getVerticalGridView());
            return true;
        } // revert focus to the bottom of the grid
        else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
            resetModuleState();
            keyHandler.scrollToBottom(modulesFragment.getRowsSupportFragment().getVerticalGridView());
            return true;
        }
        return super.onKeyUp(event);
    }

    /**
     * Cancels the content subscription used to load rows.
     */
    public final void cancelSubscription() {
        if (subscription != null) {
            subscription.unsubscribe();
            // Nulled so that a second call does nothing.
            subscription = null;
        }
    }

    @Override
    public void onRecordingDeleted() {
        // After a deletion, injection is rescheduled only when inline content is open.
        if (contentHelper.isShowing()) {
            contentHelper.scheduleInject();
        }
    }
}
