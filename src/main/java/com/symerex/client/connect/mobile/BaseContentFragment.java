/*
 * Base for screens that show a paged grid of ContentData from a ContentDataSource, with pull to
 * refresh, fetching more near the end of the list, and an optional filter bar. Subclasses supply
 * the data source, adapter, query parameter and filter key. onCreate builds these once, and
 * onCreateView wires the grid, a progress bar header, the refresh layout and the filter controls.
 * Reloads go through onPageUnselected, which resets the source and calls loadItems(true), while
 * scrolling calls loadItems(false) to append; each load ends in finishLoading, which stops both
 * spinners.
 */
package com.symerex.client.connect.mobile;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.ui.CustomGridView;
import com.quadro.tv.platform.R;

import app.base.AppStrings;
import d.a.a.a.b.analytics.Analytics;
import app.filter.ui.FilterSelection;
import app.content.FilterManager;
import app.image.FilterDialogFactory;
import app.alert.BaseAlert;
import app.alert.ErrorAlert;
import app.landing.BaseTabFragment;
import app.landing.ContentAdapter;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class BaseContentFragment extends BaseTabFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds every item loaded since the last reset; loadItems clears it on reset and appends each
     * response to it.
     */
    public List<ContentData> contentItems;
    public ContentAdapter adapter;
    public ContentDataSource<?> dataSource;
    public CustomGridView gridView;
    public ProgressBar progressBar;
    /**
     * Set to true in setUserVisibleHint when the view already exists and false otherwise, and
     * checked before the first load in onCreateView.
     */
    public boolean isVisibleToUser;
    public SwipeRefreshLayout refreshLayout;

    public View noResultsView;
    /**
     * True only when the inflated layout contains filter_header_bar; the filter fields below are
     * assigned only in that case, so every use of them is guarded by this flag.
     */
    public boolean hasFilterBar;
    public final FilterManager filterManager = FilterManager.getInstance();
    public View filterTextLayout;
    public TextView filterBarText;
    public View filterNoContentView;
    public View filterArrow;
    public Button filterClearButton;
    /**
     * A mutated background, so the alpha changes made while scrolling do not reach other views
     * sharing the same drawable state.
     */
    public Drawable filterHeaderBackground;

    /**
     * Kept so setUserVisibleHint can cancel the request in flight when the page is hidden.
     */
    public Subscription subscription;

    @Override
    public void onPageUnselected() {

        //skip if a load is already in progress
        if (dataSource.loading)
            return;

        // Resetting the data source goes together with loadItems(true) clearing contentItems, so
        // the new results replace the old ones instead of adding to a running load.
        dataSource.reset();

        loadItems(true);
    }

    @Override
    public void onPageRefresh() {
       // With no items there is nothing to report, so browse analytics are sent only once
       // something has loaded.
       if (StringUtils.isEmpty(contentItems))
            return;

        // The last argument joins the first and last visible grid positions with a bar, for
        // example "0|11"; pageIndex is the furthest position reached, as kept by finishLoading and
        // the scroll listener.
        Analytics.initBrowseInfo(Analytics.screenName, "" + adapter.getCount(), String.valueOf(contentItems.size()), String.valueOf(pageIndex), gridView.getFirstVisiblePosition() + "|" + gridView.getLastVisiblePosition());

        Analytics.trackLastVisibleIndex();
    }

    /**
     * Runs after every success or failure, and when a hidden page cancels a refresh, to hide the
     * progress header, stop the refresh spinner, record the furthest position and reset the filter
     * bar text and controls.
     */
    public void finishLoading() {
        getFilterKey();
        String filterBarTitle = pageSource
                .getString(AppStrings.filter_bar_title);
        getFilterKey();
        boolean filtersApplied = false;

        progressBar.setVisibility(View.GONE);

        //keep the highest last visible position reached
        int lastVisiblePosition = gridView.getLastVisiblePosition();
        // For example, if pageIndex is 30 and the grid now ends at 24, pageIndex stays 30; it only
        // ever grows.
        pageIndex = lastVisiblePosition > pageIndex ? lastVisiblePosition : pageIndex;

        refreshLayout.setRefreshing(false);

        if (hasFilterBar) {
            filterTextLayout.setSelected(filtersApplied);
            filterBarText.setText(filterBarTitle);

            filterArrow.setVisibility(!filtersApplied ? View.VISIBLE : View.GONE);
            filterClearButton.setVisibility(!filtersApplied ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void setTitle(String title) {
        // The title itself is ignored; only the grid is redrawn, and nothing happens before
        // onCreate has built the adapter.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //create only when there are no items yet
        if (contentItems == null || contentItems.isEmpty()) {
            // Because of the check above, an instance that already holds items keeps its list,
            // adapter and data source instead of starting over.
            contentItems = new ArrayList<>();
            adapter = createAdapter();
            dataSource = createDataSource();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The layout from getLayoutResId must contain base_grid and base_refresh, which are cast
        // and used without a null check; no_results and filter_header_bar are optional.
        View view = inflater.inflate(getLayoutResId(), container, false);

        hasFilterBar = view.findViewById(R.id.filter_header_bar) != null;
        if (hasFilterBar) {
            //setup the filter header bar
            filterTextLayout = view.findViewById(R.id.filter_bar_text_layout);
            filterBarText = (TextView) view.findViewById(R.id.filter_bar);
            filterArrow = view.findViewById(R.id.filter_bar_arrow);
            filterClearButton = (Button) view.findViewById(R.id.filter_bar_clear_button);
            filterNoContentView = view.findViewById(R.id.filter_no_content);
            filterHeaderBackground = view.findViewById(R.id.filter_header_bar).getBackground().mutate();
            getFilterKey();
            // The bar starts at its initial alpha, the same value the scroll listener restores
            // when the grid has no child views.
            filterHeaderBackground.setAlpha(getResources().getInteger(R.integer.filter_bar_initial_alpha));
            getFilterKey();
            filterBarText.setText(pageSource
                    .getString(AppStrings.filter_bar_title));
            filterTextLayout.setSelected(false);
            filterTextLayout.setOnClickListener(
                    v -> {
                        String filterKey = getFilterKey();
                        FragmentActivity activity = getActivity();
                        Runnable onFilterChanged = this::onPageUnselected;
                        // open the filter dialog unless one is already shown
                        if (filterManager.dialog == null) {
                            // Only the button that FilterManager.runIfPositive accepts reloads the
                            // page through onPageUnselected; the dismiss listener hands the closed
                            // dialog back to the FilterManager.
                            BaseAlert.ButtonClickListener selectionListener =
                                    button -> FilterManager.runIfPositive(onFilterChanged, button);
                            DialogInterface.OnDismissListener dismissListener =
                                    dialog -> filterManager.onDialogDismissed(dialog);
                            // The dialog works on a copy of the current filter settings together
                            // with the categories for this page's filter key.
                            filterManager.dialog = FilterDialogFactory.create(
                                    activity, filterKey, selectionListener, FilterManager.copyFilterSettings(),
                                    FilterManager.getFilterCategories(filterKey), dismissListener
                            );
                        }
                    }
            );

            // The arrow and clear button start in the no-filter state, matching the unselected
            // text layout set above.
            filterArrow.setVisibility(View.VISIBLE);
            filterClearButton.setVisibility(View.INVISIBLE);
            filterClearButton.setOnClickListener(
                    v -> {
                        // A copy of the settings has every selected id of every type removed, is
                        // applied under this page's key, and the page reloads with that emptied
                        // selection.
                        String filterKey = getFilterKey();
                        FilterSelection selection = FilterManager.copyFilterSettings();
                        selection.selectedIdsByType.clear();
                        filterManager.applyFilterSettings(filterKey, selection);
                        onPageUnselected();
                    }
            );
        }

        noResultsView = view.findViewById(R.id.no_results);

        gridView = (CustomGridView) view.findViewById(R.id.base_grid);

        // Starts hidden; loadItems shows it for loads that are not pull to refresh, and
        // finishLoading hides it again.
        progressBar = new ProgressBar(getActivity());
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);

        // add the progress bar as a full-width header of the grid
        View header = progressBar;
        ListAdapter currentAdapter = gridView.getAdapter();
        // Headers can only be shown through a HeaderAdapter, so a grid that already has any other
        // adapter is rejected before the header is registered.
        if (currentAdapter != null && !(currentAdapter instanceof CustomGridView.HeaderAdapter)) {
            throw new IllegalStateException("Cannot add header view to grid -- setAdapter has already been called.");
        }
        ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
        CustomGridView.HeaderInfo headerInfo = new CustomGridView.HeaderInfo(null);
        // FullWidthLayout is an inner class of the grid, hence the gridView.new form tying the
        // wrapper to this grid instance.
        FrameLayout headerLayout = gridView.new FullWidthLayout(gridView.getContext(), null);
        // Any size already set on the progress bar is carried over as the layout parameter types
        // of its new parents: a FrameLayout for the bar and the list for the wrapper.
        if (layoutParams != null) {
            header.setLayoutParams(new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height));
            headerLayout.setLayoutParams(new AbsListView.LayoutParams(layoutParams.width, layoutParams.height));
        }
        headerLayout.addView(header);
        headerInfo.view = headerLayout;
        headerInfo.data = null;
        headerInfo.selectable = true;
        gridView.headerInfos.add(headerInfo);
        // An existing HeaderAdapter is told its data changed so it picks up the header just added.
        if (currentAdapter != null) {
            ((CustomGridView.HeaderAdapter) currentAdapter).dataSetObservable.notifyChanged();
        }

        // The adapter is set only after the header is registered, following the rule checked
        // above.
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(
                new AbsListView.OnScrollListener() {

                    // Remembers that maximum alpha was applied after scrolling past the first
                    // item, so it is set once until the list returns to the top, which clears it.
                    public boolean filterAlphaSet = false;

                    // Maintains a threshold amount of items before the user reaches the end of the list.
                    // When reached, the adapter will request more data.
                    private static final int ITEMS_FROM_END = 8;

                    @Override
                    public void onScroll(
                            AbsListView view, int firstVisibleItem, int visibleItemCount,
                            int totalItemCount
                    ) {
                        // fade in the filter bar background as the content scrolls under it
                        if (hasFilterBar) {
                            if (firstVisibleItem <= 0) {
                                View firstView = gridView.getChildAt(0);
                                Resources resources = getResources();
                                if (firstView == null)
                                    filterHeaderBackground.setAlpha(
                                            resources.getInteger(R.integer.filter_bar_initial_alpha)
                                    );
                                else {
                                    // Opacity grows with how far the first child's top has moved
                                    // above the bar's bottom and is full at the coverage share of
                                    // the bar height; with a 100 px bar, coverage 50 and alphas 0
                                    // to 200, an overlap of 25 px gives 25 / 50 = 0.5 and alpha
                                    // 100, while 50 px or more clamps to 200.
                                    float alphaPercent =
                                            (float) getResources().getInteger(
                                                    R.integer.filter_bar_coverage_percentage
                                            ) / 100;
                                    float alphaHeightLength =
                                            filterTextLayout.getHeight() * alphaPercent;
                                    int heightDiff = Math
                                            .max(filterTextLayout.getBottom() - firstView.getTop(), 0);
                                    // If the bar height is 0, a positive overlap gives infinity,
                                    // which is clamped to 1, and no overlap gives NaN, which the
                                    // int cast below turns into 0, leaving the initial alpha.
                                    float heightDiffPercent = heightDiff / alphaHeightLength;
                                    heightDiffPercent = Math.min(heightDiffPercent, 1.0f);
                                    int maxAlpha = resources.getInteger(R.integer.filter_bar_max_alpha);
                                    int initialAlpha =
                                            resources.getInteger(R.integer.filter_bar_initial_alpha);
                                    int alphaAdd = (int) (heightDiffPercent * (maxAlpha - initialAlpha));
                                    int newAlpha = initialAlpha + alphaAdd;
                                    filterHeaderBackground.setAlpha(newAlpha);
                                }
                                filterAlphaSet = false;
                            } else if (!filterAlphaSet && StringUtils.isNotEmpty(contentItems)) {
                                filterHeaderBackground.setAlpha(
                                        getResources().getInteger(R.integer.filter_bar_max_alpha)
                                );
                                filterAlphaSet = true;
                            }
                        }

                        // For example, with 40 items in the adapter the threshold is 32, so a
                        // first visible item of 25 with 8 items visible gives 33 and triggers it.
                        final boolean approachingEndOfList =
                                !adapter.isEmpty()
                                        && (firstVisibleItem + visibleItemCount
                                        > adapter.getCount() - ITEMS_FROM_END);

                        if (approachingEndOfList) {
                            // When the adapter's item count differs from its loaded count,
                            // loadMore is called on it before any new request is considered.
                            if (adapter.items.size() != adapter.loadedCount) {
                                adapter.loadMore();
                                adapter.notifyDataSetChanged();
                            }
                            if (!dataSource.loading && dataSource.hasMore()) {
                                // A new page is requested only when no load is running, the source
                                // reports more, and at most 20 items lie beyond the adapter's
                                // loaded count; isVisible is cleared so the progress header shows,
                                // and loadItems(false) appends.
                                if (adapter.items.size() - adapter.loadedCount <= 20) {
                                    isVisible = false;
                                    loadItems(false);
                                }
                            }
                        }
                    }

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                        //keep the highest last visible position reached once scrolling stops
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                        {
                            int lastVisiblePosition = gridView.getLastVisiblePosition();
                            pageIndex =
                                    lastVisiblePosition > pageIndex ? lastVisiblePosition : pageIndex;
                        }
                    }
                }
        );

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.base_refresh);
        refreshLayout
                .setColorSchemeResources(R.color.highlight);
        // Pulls are handled by this fragment's onRefresh.
        refreshLayout.setOnRefreshListener(this);

        // Cleared so the first load takes the normal path: immediate clearing and a visible
        // progress header.
        isVisible = false;

        //load now if nothing has been loaded yet
        if (!isVisibleToUser && contentItems.isEmpty())
            onPageUnselected();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Marking this as a pull to refresh keeps the old items on screen and the progress header
        // hidden until loadItems replaces them with the response.
        isVisible = true;
        onPageUnselected();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Without a view, the grid, progress bar and refresh layout have not been set up, so only
        // the flag is recorded.
        if (getView() != null) {
            this.isVisibleToUser = true;
            // Becoming visible with an empty list starts a load; contentItems is still null before
            // onCreate, so that case is skipped.
            if (getUserVisibleHint()) {
                if (contentItems != null && contentItems.isEmpty())
                    onPageUnselected();
            }
            if (!getUserVisibleHint() && subscription != null && dataSource != null
                    && dataSource.loading) {
                subscription.unsubscribe(); //cancel load progress
                // A cancelled request never reaches its callbacks, so finishLoading is called here
                // to stop a refresh spinner that would otherwise keep turning.
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    finishLoading();
                }
            }
        } else {
            this.isVisibleToUser = false;
        }
    }

    /**
     * Loads the first page again (through onPageUnselected, which skips a running load).
     */
    public void loadContent() {
        onPageUnselected();
    }

    /**
     * Used by both filter buttons to choose which filter settings and categories apply to this
     * page.
     */
    public abstract String getFilterKey();

    public abstract ContentDataSource<?> createDataSource();

    public abstract ContentAdapter createAdapter();

    /**
     * Passed to dataSource.request on every load, for the first page and for later pages alike.
     */
    public abstract Object getQueryParam();

    /**
     * Subclasses may return another layout, which must hold the same view ids.
     */
    public int getLayoutResId() {
        return R.layout.fragment_base;
    }

    public final void loadItems(boolean reset) {
        // On reset, a normal load clears contentItems and the adapter count at once, while a pull
        // to refresh (isVisible true) waits for the response so the old items stay visible
        // meanwhile.
        if (reset && !isVisible) {
            contentItems.clear();
            adapter.resetCount();
            adapter.notifyDataSetChanged();
        }
        progressBar.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        if (hasFilterBar)
            filterNoContentView.setVisibility(View.GONE);

        // The request runs on the io scheduler and its result is handled on the main thread;
        // toList gathers all emitted items into one list, so the success callback runs once per
        // load.
        subscription = dataSource
                .request(getQueryParam())
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                            if (reset && isVisible) {
                                contentItems.clear();
                                adapter.resetCount();
                                adapter.notifyDataSetChanged();
                            }
                            contentItems.addAll(data);
                            // This reads as (not reset and the adapter's item count equals its
                            // loaded count) or reset, so after a reset loadMore always runs, and
                            // when appending it runs only in that equal case.
                            if (!reset && adapter.items.size() == adapter.loadedCount || reset) {
                                adapter.loadMore();
                            }
                            if (hasFilterBar)
                                getFilterKey();
                            // The no-results view follows the whole accumulated list, not just
                            // this response.
                            if (noResultsView != null)
                                noResultsView
                                        .setVisibility(contentItems.isEmpty() ? View.VISIBLE : View.GONE);
                            adapter.notifyDataSetChanged();
                            finishLoading();
                        },
                        error -> {
                            // Errors are shown only while the page is the visible one, but
                            // finishLoading runs in every case so the spinners stop.
                            if (getUserVisibleHint()) {
                                new ErrorAlert.ErrorAlertBuilder(error)
                                        .showWithoutActivity();
                            }
                            finishLoading();
                        }
                );
    }

}
