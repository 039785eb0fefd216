/*
 * Shows live programs filtered by one EPG category as a vertical list of rows. A freshly built row
 * adapter starts with a filter header item. Each program window emitted by the ProgramLoader is
 * then appended as a ListRow while the fragment is resumed. A focus listener on the grid asks the
 * loader for the next window when focus nears the last rows. onPause drops the subscription that
 * onResume creates. Item selection and clicks drive the inline overlay, whose back and page keys
 * are handled in onKeyUp, and the adapter helper opens the details page and records analytics for
 * the chosen tile.
 */
package app.epg.loader;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.BaseGridView;
import androidx.recyclerview.widget.RecyclerView;

import rx.Subscriber;
import rx.Subscription;
import androidx.leanback.widget.ArrayObjectAdapter;

import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.browse.DetailPageSelectionEvent;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.NavigationInfo;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.util.NetworkUtil;

import app.animation.LayoutIds;
import app.animation.StringIds;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.tv.presenters.GridRowPresenter;
import app.tv.mainmenu.BaseFragment;
import app.recordings.ContentRow;
import app.recording.KeyShortcutPresenter;
import app.browse.paging.BrowseHelper;
import app.ui.details.DetailsFragment;
import app.ui.details.DetailsGridFragment;
import app.ui.epg.FilterTitlePresenter;
import app.ui.epg.ProgramTilePresenter;
import app.epg.EpgFilterSettings;
import app.image.RecyclerScroller;
import app.data.contracts.BaseHandle;
import app.content.dictionary.Dictionary;
import app.error.ErrorAlert;
import app.ui.inline.InlineView;
import app.analytics.RemoteLogHub;
import d.a.a.a.b.analytics.Analytics;
import app.track.model.StringUtils;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.RowPresenter;

import rx.schedulers.Schedulers;

public class FilteredLiveFragment extends DetailsFragment
        implements ProgramLoader.LoaderHost {
    public final RemoteLogHub logger = RemoteLogHub.getInstance();

    public static final String TAG16 = FilteredLiveFragment.class.getSimpleName();

    public TextView noResultsView;

    /**
     * Keeps startLoading to a single run across resumes. It is reset to false only when
     * onViewCreated builds a fresh row adapter.
     */
    public boolean dataLoaded = false;
    /**
     * Toggled by the helper's onShow and onHide. onItemSelected forwards focus changes to the
     * overlay only while it is true.
     */
    public boolean rowFocused;
    /**
     * Created once in onCreateView and kept when the view is recreated.
     */
    public ProgramLoader loader;

    public ArrayObjectAdapter rowAdapter;

    public int selectedRow2; // index of the selected row in the row adapter
    public int selectedPosition; // selected item position in list
    /**
     * The tile holder from the last click, whose badge release() rebinds.
     */
    public Presenter.ViewHolder selectedViewHolder;

    public KeyShortcutPresenter filterProvider;
    public ProgramTilePresenter filterAdapter;
    public RecyclerView.RecycledViewPool recycledPool;

    /**
     * Held only between onResume and onPause.
     */
    public Subscription loadSubscription;
    public RowPresenterHolder rowPresenterHolder;

    public RecyclerScroller keyHandler = new RecyclerScroller();


    @Override
    public PresenterSelector createPresenterSelector() {
        ClassPresenterSelector a = new ClassPresenterSelector();
        a.addClassPresenter(FilterTitlePresenter.FilterItem.class, new FilterTitlePresenter());
        a.addClassPresenter(ListRow.class, new GridRowPresenter(recycledPool));
        return a;
    }

    @Override
    public ContentRow createAdapterHelper() {
        return new ContentRow() {
            @Override
            public RowsSupportFragment get() {
                return FilteredLiveFragment.this.rowsFragment;
            }

            @Override
            public void bindContent(ContentData d) {
                // go to details page
                UiFlowNavigator uIFragmentInterface;
                uIFragmentInterface = (UiFlowNavigator) uiFragmentInterface;
                BaseFragment fragment;
                // createFragment may return null, in which case no page is pushed but the
                // analytics below are still recorded.
                fragment = uIFragmentInterface.createFragment(d, null);
                if (fragment != null) {
                    uIFragmentInterface.pushUIFragment(fragment, true);
                }

                ListRow row = selectedRow;
                // The tile's position within the row last clicked, and that row's index in the
                // adapter, feed both the analytics call and the referrer fields.
                int position = BrowseHelper.indexOfItem(d, row);
                Analytics.initAnalyticsEventDetailed(
                        "",
                        "",
                        null,
                        "",
                        "",
                        d,
                        d.title,
                        "",
                        "",
                        "",
                        String.valueOf(rowAdapter.indexOf(row)),
                        String.valueOf(position));
                RemoteLogHub.getInstance().navigationInfo.resetNavigationInfo();
                RemoteLogHub.getInstance().navigationInfo.TileType = NavigationInfo.getTileType(d);
                RemoteLogHub.getInstance().navigationInfo.TileName = d.title;
                RemoteLogHub.getInstance().navigationInfo.ItemPosition = String.valueOf(position);
                Analytics.trackContentTile(d);
                RemoteLogHub.getInstance().contentInfo.fillTileSelectedContentInfo(d);
                // Recommendation tiles overwrite the content info with a recommendation label.
                if (d.dataSourceType == ContentDataSource.Type.PROFILE_RECOMMENDATION) {
                    RemoteLogHub.getInstance().contentInfo.update(d, "Recommendation Tile");
                }
                Analytics.trackDetailPageSelected();

                // Set referrer info.
                RemoteLogHub.getInstance().contentInfo.ReferrerCategory =
                        ContentInfo.ReferrerCategoryType.LIVE_EPG.mValue;
                RemoteLogHub.getInstance().contentInfo.ReferrerModulePosition =
                        String.valueOf(rowAdapter.indexOf(row));
                RemoteLogHub.getInstance().contentInfo.ReferrerModuleID = "No Module (EPG)";
                RemoteLogHub hub = RemoteLogHub.getInstance();
                DetailPageSelectionEvent event = new DetailPageSelectionEvent();
                // The selection event is published on the hub's event bus only after all referrer
                // fields are set.
                hub.eventBus.detailPageSelections.onNext(event);
            }

            @Override
            public void onShow(InlineView vh) {
                rowFocused = true;
            }

            @Override
            public void onHide(InlineView vh) {
                rowFocused = false;
            }

            @Override
            public void release() {
                FilteredLiveFragment oframe;
                oframe = FilteredLiveFragment.this;
                // Index 0 holds the filter header item, not a ListRow. The badge is rebound only
                // when the saved row index points at a list row, using the position and holder
                // saved by the last click.
                if (oframe.rowAdapter.get(selectedRow2) instanceof ListRow) {
                    FilteredLiveFragment iframe;
                    iframe = FilteredLiveFragment.this;
                    ListRow listRow;
                    listRow = (ListRow) iframe.rowAdapter.get(selectedRow2);
                    ContentData d = (ContentData) listRow.getAdapter().get(selectedPosition);
                    FilteredLiveFragment.this.filterAdapter.bindBadge(d, selectedViewHolder);
                }
            }
        };
    }

    /**
     * Used by the back and page keys; it does nothing when the overlay is not showing.
     */
    public final void closeOverlayIfOpen() {
        // Dismiss overlay if up
        if (inlineHelper.isShowing()) {
            inlineHelper.hide();
            inlineHelper.reset();
        }
    }

    public void updateEmptyState() {
        if (spinnerLayout != null)
            spinnerLayout.setVisibility(ViewGroup.GONE);
        // A size of 1 means only the filter header is present and no program window has arrived.
        // The message is shown and also given as a toast, while the view itself is kept out of
        // accessibility.
        if (rowsAdapter.size() == 1) {
            noResultsView.setVisibility(ViewGroup.VISIBLE);
            noResultsView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            ToastHelper.showForDuration(getContext(), noResultsView.getText().toString(), 1L);
        } else {
            noResultsView.setVisibility(ViewGroup.GONE);
        }
    }

    public void showContentView() {
        // The spinner is made visible only when program rows exist beyond the header and the
        // spinner layout is present.
        if(rowsAdapter.size() > 1 && spinnerLayout != null) {
            spinnerLayout.setVisibility(ViewGroup.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder b, Object obj, RowPresenter.ViewHolder vh, Object row) {
        if (obj instanceof ContentData) {
            ContentData c = (ContentData) obj;
            contentData = c;
            // Rows above index 0 are program rows, so focus on the header never forwards focus
            // changes to the overlay.
            if (rowsFragment.getSelectedPosition() > 0) {
                if (vh instanceof GridRowPresenter.InlineViewHolder) {
                    if (rowFocused) {
                        inlineHelper.onFocusChanged();
                    }
                }
            }
            // When the overlay's focused content matches the newly selected item, the overlay is
            // bound to this row's container.
            if (inlineHelper.matchesFocused(c)) {
                inlineHelper.select(((GridRowPresenter.InlineViewHolder) vh).inlineContainer, c, b.view);
            }
        }
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder b, Object item, RowPresenter.ViewHolder vh, Object row) {
        if (item instanceof ContentData) {
            if (row instanceof ListRow) {
                ContentData d = (ContentData) item;
                ListRow listRow = (ListRow) row;
                // Row index, position and row are saved only for list rows; release() and
                // bindContent read them back.
                selectedPosition = BrowseHelper.indexOfItem(d, listRow);
                selectedRow2 = rowAdapter.indexOf(row);
                selectedRow = listRow;
            }
            selectedViewHolder = b;
            inlineHelper.select(((GridRowPresenter.InlineViewHolder) vh).inlineContainer, (ContentData) item, b.view);
        }
    }


    @Override
    public void onControlsVisibilityChanged(boolean visible) {
        inlineHelper.scheduleInject();
    }

    @Override
    public boolean onKeyUp(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back is consumed only while the overlay is up; otherwise it goes to the superclass.
            if (inlineHelper.isShowing()) { // Overlay is up, close it
                closeOverlayIfOpen();
                return true;
            }
        } else {
            // Page up/down keys scroll the grid
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
                // The page keys always consume the event, and each closes any overlay before
                // scrolling.
                closeOverlayIfOpen();
                keyHandler.scrollToTop(rowsFragment.gridView);
                return true;
            }
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
                closeOverlayIfOpen();
                keyHandler.scrollToBottom(rowsFragment.gridView);
                return true;
            }
        }
        return super.onKeyUp(keyEvent);
    }

    @Override
    public View onCreateView(LayoutInflater l, ViewGroup v, Bundle b) {
        // The category from the flow action's last segment is written into the shared filter
        // settings before the loader is built from them.
        if (loader == null) {
            if (flowAction != null) {
                String category = flowAction.getLastSegment();
                if (StringUtils.isNotEmpty(category)) {
                    EpgFilterSettings.getInstance().setCategoryId(category);
                }
            }
            // Pass the updated AppConfig to the ProgramLoader.
            loader = new ProgramLoader(EpgFilterSettings.getInstance(), this);
        }

        return l.inflate(LayoutIds.tv_simple_details_fragment, v, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dropping the subscription stops rows from being added while paused; onResume subscribes
        // again.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a network nothing is subscribed and loading is not started. dataLoaded therefore
        // stays false, and a later resume can start loading.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            RemoteLogHub.getInstance().logDebug("NET003DEBUG", "FilteredLiveFragment onResume() network not available");
            //if we can't verify a connection is available, we won't be able to get tile data
            showNetworkErrorDialog("FilteredLiveFragment: no network available");
            return;
        }

        // serialize() delivers the loader's emissions one at a time, and rows are built on the
        // main thread.
        loadSubscription = loader.windows.serialize()
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                TimeWindow w = (TimeWindow) o;
                RemoteLogHub.getInstance().log(TAG16, EventConstants.LogLevel.DEBUG,
                        "Creating UI Row for program window: " + w.title);

                // Before the first window is added only the header is present, so the first
                // program of that window becomes the current content.
                if (rowAdapter.size() == 1) {
                    contentData = w.contentList.get(0);
                }
                ArrayObjectAdapter l = new ArrayObjectAdapter(filterAdapter);
                l.addAll(0, w.contentList);
                androidx.leanback.widget.HeaderItem headerItem = new androidx.leanback.widget.HeaderItem(w.title);
                // Each window becomes a ListRow appended at the end and titled with the window
                // title, which also hides the no-results message.
                rowAdapter.add(rowAdapter.size(), new ListRow(headerItem, l));
                noResultsView.setVisibility(View.GONE);

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable y) {
                RemoteLogHub.getInstance().log(TAG16, EventConstants.LogLevel.ERROR,
                        "Error loading program window. " + y);
                RemoteLogHub.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG,
                        "error thrown during FilteredLiveFragment data fetch: {}, network available: {}",
                        y, NetworkUtil.isNetworkAvailable(FilteredLiveFragment.this.getContext()));
                ErrorAlert.Builder b = new ErrorAlert.Builder("FilteredLiveFragment data load error: " + y);
                // Retry runs onResume again, which re-checks the network and subscribes anew.
                b.setRetryAction(() -> FilteredLiveFragment.this.onResume());
                b.cause = y;
                b.setContext(FilteredLiveFragment.this.getContext());
                b.show(FilteredLiveFragment.this.getActivity());
            }
        });

        if (!dataLoaded) {
            dataLoaded = true;
            loader.startLoading();
        }
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);

        noResultsView = (TextView) v.findViewById(ViewIds.details_no_results);
        // The message fills the {CATEOGRY} placeholder with the active filter's display name.
        noResultsView.setText(Dictionary.getInstance().getString(StringIds.no_filtered_program_message,
                ImmutableMap.of("{CATEOGRY}", EpgFilterSettings.getInstance().liveFilter.display_name)));
        // On first view creation, the base rows adapter is taken over, cleared and seeded with the
        // filter header at index 0, and dataLoaded is reset so onResume starts loading. A retained
        // adapter keeps its rows when the view is recreated.
        if (rowAdapter == null) {
            rowAdapter = (ArrayObjectAdapter) rowsAdapter;
            rowAdapter.clear();
            dataLoaded = false;
            FilterTitlePresenter.FilterItem filterItem =
                    new FilterTitlePresenter.FilterItem(EpgFilterSettings.getInstance());
            rowAdapter.add(rowAdapter.size(), filterItem);
            rowPresenterHolder = new RowPresenterHolder(loader, rowAdapter);
        }

        if (recycledPool == null) {
            recycledPool = new RecyclerView.RecycledViewPool();
        }
        // A new shortcut presenter is made on every view creation, but it is attached to the tile
        // presenter only when that presenter is first created.
        filterProvider = new KeyShortcutPresenter(uiFragmentInterface, controller);
        if (filterAdapter == null) {
            filterAdapter = new ProgramTilePresenter("categoryFilter", 4);
            filterAdapter.listener = filterProvider;
        }
        DetailsGridFragment grid = rowsFragment;
        OnChildViewHolderSelectedListener scrollListener = new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView recyclerView, RecyclerView.ViewHolder y, int dx, int dy) {
                logger.logDebug(TAG16, "Focus is on Row at position = " + dx);

                RowPresenterHolder holder = rowPresenterHolder;
                // load the next window when focus nears the last rows
                if (dx > 1 && dx > holder.rowAdapter.size() - 4) {
                    ProgramLoader programLoader = (ProgramLoader) holder.source;
                    // The load is skipped while one is already running or when the loader reports
                    // it is out of range, so repeated focus moves do not start duplicate loads.
                    if (!programLoader.loading && programLoader.isWithinLoadRange()) {
                        ((ProgramLoader) holder.source).startLoading();
                    }
                }
            }
        };
        // The listener is kept on the grid fragment and is also registered directly when the grid
        // view already exists.
        grid.rowAdapter = scrollListener;
        BaseGridView gridView = grid.gridView;
        if (gridView != null) {
            gridView.addOnChildViewHolderSelectedListener(scrollListener);
        }
    }

    @Override
    public String getScreenName() {
        return "Live/Filtered";
    }

    @Override
    public ContentData resolveContent(ContentData data) {
        // Content is used as given, with no further lookup.
        return data;
    }

    /**
     * Pairs the loader, kept as BaseHandle's source, with the row adapter; the scroll listener
     * casts source back to ProgramLoader.
     */
    public class RowPresenterHolder extends BaseHandle {
        public ArrayObjectAdapter rowAdapter;

        public RowPresenterHolder(ProgramLoader p, ArrayObjectAdapter a) {
            super(p);
            this.rowAdapter = a;
        }

    }
}
