/*
 * Drives a leanback search screen. Typed text passes through a debounced subject and reaches
 * onQueryTextChange, which clears the old rows and starts both a suggestion request and a
 * SearchModel search. Answers come back to onSuggestions, onResults and onError, and onResults
 * turns each non-empty result group into a row keyed by its type's display index. An empty query
 * shows the recent-search list held by SearchPresenter. onCreate builds the adapter, model,
 * presenter and throttle state that onActivityCreated then wires to the child
 * SearchSupportFragment, and onStart builds the SearchLayout that the handlers use.
 */
package app.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rx.Subscription;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.browse.DetailPageSelectionEvent;
import com.symerex.client.connect.core.log.event.browse.SearchResultSelectedEvent;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.NavigationInfo;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.search.SearchModel;

import app.analytics.RemoteLogHub;
import app.animation.ContentSource;
import app.animation.LayoutIds;
import app.animation.StringIds;
import app.animation.ViewIds;
import app.base.AppLog;
import app.base.AppServices;
import app.browse.paging.BrowseHelper;
import app.content.dictionary.Dictionary;
import app.content.util.ContentUtils;
import app.di.AppComponent;
import app.factory.FactoryHolder;
import app.image.RecyclerScroller;
import app.input.keys.KeyNavigator;
import app.input.keys.RemoteNavigationHandler;
import app.profile.search.EmptyListOnError;
import app.recording.KeyShortcutPresenter;
import app.recordings.InlineInfoController;
import app.track.model.StringUtils;
import app.tv.mainmenu.BaseFragment;
import app.tv.mainmenu.UiFragmentInterface;
import app.tv.presenters.CardConfig;
import app.tv.presenters.ContentCardPresenter;
import app.tv.presenters.GridRowPresenter;
import d.a.a.a.b.analytics.Analytics;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.R;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.SparseArrayObjectAdapter;

import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Search screen. Query changes pass through a throttle, and each new query starts both a content
 * search and a model search. Results come back to onResults as groups, one row per non-empty
 * group. Recent searches show while the query is empty.
 */
public abstract class SearchFragment
        extends BaseFragment
        implements androidx.leanback.app.SearchSupportFragment.SearchResultProvider, SearchPresenter.QueryListener, SearchModel.Callback {
    public static final String TAG = SearchFragment.class.getSimpleName();

    /**
     * Read once from client config when the class loads; onResults caps each row at this many
     * cards, so with a value of 20 a group of 35 items shows its first 20 and a group of 8 shows
     * all 8.
     */
    public static final int MAX_SEARCH_ITEMS = AppServices.getClientConfig().getInt("max_search_items");
    /**
     * The query whose results are on screen; onCreate sets it to empty, and onQueryTextChange
     * compares new text against it so repeating the same text starts no new search.
     */
    public String query;
    /**
     * The content tracker for provider.
     */
    public InlineInfoController contentTracker;

    /**
     * Set by the click handler to the row holding the clicked card.
     */
    public ListRow selectedRow;
    public SparseArrayObjectAdapter resultsAdapter;

    /**
     * Set by onQuery when a recent search is chosen; the next onResults that finds at least one
     * item clears it and moves focus to the results once.
     */
    public boolean resultsPending;
    /**
     * Created in onCreate; onActivityCreated assigns its subject and subscription, and onDestroy
     * unsubscribes and nulls both.
     */
    public SearchState queryThrottle;
    public RecyclerScroller sounds = new RecyclerScroller();
    public SearchModel searchModel;
    public SearchPresenter searchPresenter;
    public KeyShortcutPresenter searchHelper;
    public SearchLayout viewHolder;
    public int selectedIndex;

    public androidx.leanback.app.SearchSupportFragment searchSupportFragment;

    @Override
    public void showLoading() {
        viewHolder.loadingSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the last target of flowAction and, when it has text, focuses the search bar and sets
     * it as the query with submit set, so it runs like a typed and submitted search; an empty
     * target does nothing.
     */
    public void submitPendingQuery() {
        String pendingQuery = flowAction.getLastTarget();
        if (StringUtils.isNotEmpty((CharSequence) pendingQuery)) {
            viewHolder.requestSearchBarFocus();
            searchSupportFragment.setSearchQuery(pendingQuery, true);
        }
    }

    public androidx.leanback.app.SearchSupportFragment createSearchSupportFragment() {
        return new androidx.leanback.app.SearchSupportFragment();
    }

    /**
     * Hides and resets the inline info only while it is showing, so the key handlers can call this
     * when nothing is open without changing anything.
     */
    public final void resetTracking() {
        if (contentTracker.isShowing()) {
            contentTracker.hide();
            contentTracker.reset();
        }
    }

    /**
     * Builds a request for the first page of up to 10 suggestions for the current query and runs
     * it on the io scheduler; an error is replaced by the EmptyListOnError value rather than
     * reaching the subscriber, and the answer is handed to the model on the main thread.
     */
    public void requestSearchResults() {
        SearchModel model = searchModel;
        String query = this.query;
        SearchRequest request = new SearchRequest();
        request.setRefType(SearchRequest.RefType.PROGRAM);
        request.setRefType(SearchRequest.RefType.SERIES);
        request.setRefType(SearchRequest.RefType.VOD);
        request.setPaging(0, 10);
        request.setQuery(query);
        AppManager.instance.getSearchRepository().getSearchSuggestions(request)
                .subscribeOn(Schedulers.io())
                .onErrorReturn(EmptyListOnError.INSTANCE)
                .toSingle()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    model.onSearchResponse(response);
                });
    }

    /**
     * Refresh the Search layout to empty state.
     */
    public void refreshEmptyState() {
        // reset results text
        viewHolder.hideNoResults();

        // remove results rows
        resultsAdapter.clear();

        // show recent searches
        if (searchPresenter.adapter.getCount() > 0) {
            // The recent list is shown only when it holds at least one search; otherwise the
            // container keeps whatever visibility it had.
            viewHolder.recentSearchContainer.setVisibility(View.VISIBLE);
        }
    }

    // Called when query suggestions load. This is complete list of suggestions not just first page.
    @Override
    public void onSuggestions(List<String> suggestions) {
        searchSupportFragment.displayCompletions(suggestions);
    }

    @Override
    public void onResults(List<SearchModel.SearchResult> data) {
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Search completed");
        // The model may answer after the fragment is detached; returning here leaves the layout
        // and adapter untouched, though the log line above has already been written.
        if (!isAdded()) {
            return;
        }

        // Total items over all groups, counted before the per-row cap; it alone decides between
        // the results view and the no-results view.
        int count = 0;
        viewHolder.hideLoadingSpinner();

        // Add results rows
        for (SearchModel.SearchResult resultGroup : data) {
            KeyShortcutPresenter shortcutPresenter = searchHelper;
            androidx.leanback.widget.ArrayObjectAdapter itemsAdapter;
            if (!StringUtils.isEmpty((Collection) resultGroup.items)) {
                // card type depends on the search type of the group
                int ordinal = resultGroup.type.ordinal();
                int cardType;
                // Maps the type's ordinal to a card type: ordinal 0 gives 5, 1 or 2 gives 2, 3 or
                // 4 gives 1, and any higher ordinal gives 0, so a group whose type has ordinal 4
                // builds cards of type 1.
                if (ordinal != 0) {
                    cardType = 2;
                    if (ordinal != 1 && ordinal != 2) {
                        cardType = ordinal != 3 && ordinal != 4 ? 0 : 1;
                    }
                } else {
                    cardType = 5;
                }
                CardConfig config = new CardConfig(cardType);
                config.setRecordButtonPresenter(shortcutPresenter);
                // Only UPCOMING groups mark their cards as upcoming; every other type keeps the
                // config default.
                if (resultGroup.type == SearchModel.SearchType.UPCOMING) {
                    config.upcoming = true;
                }
                itemsAdapter = new androidx.leanback.widget.ArrayObjectAdapter(new ContentCardPresenter(config));
                List<ContentData> contents = resultGroup.items;
                // Fills the new, empty adapter from position 0 with at most MAX_SEARCH_ITEMS items
                // taken from the front of the group's list.
                itemsAdapter.addAll(0, contents.subList(0, Math.min(MAX_SEARCH_ITEMS, contents.size())));
                // An adapter that ends up empty is dropped, so no row with only a header is added.
                if (itemsAdapter.size() <= 0) {
                    itemsAdapter = null;
                }
            } else {
                itemsAdapter = null;
            }

            // If the list adapter contains data add a new row
            if (itemsAdapter != null) {
                // Add Header Label and Items
                String categoryTitle = Dictionary.getInstance().getString(resultGroup.type.titleId).toUpperCase();
                // The uppercased localized title of the group type is used both as the header text
                // and as its accessibility description.
                androidx.leanback.widget.HeaderItem header = new androidx.leanback.widget.HeaderItem(categoryTitle);
                header.setContentDescription(categoryTitle);
                ListRow categoryRow = new ListRow(header, itemsAdapter);

                // Rows are keyed by the type's display index, so the SparseArrayObjectAdapter
                // orders them by that index rather than by arrival, and a group whose key is
                // already present replaces that row.
                resultsAdapter.set(resultGroup.type.displayIndex, categoryRow);
            }

            // Added for every group, including groups that produced no row.
            count += resultGroup.items.size();
        }

        // Switch to results layout
        if (count > 0) {
            viewHolder.hideNoResults();

            // request focus on the results
            if (resultsPending) {
                resultsPending = false;
                SearchLayout layout = viewHolder;
                // The layout is captured in a local, so the delayed focus request acts on the
                // holder that was current when it was posted.
                layout.resultsFrame.postDelayed(() -> layout.requestResultsFocus(), 25L);
            }
        } else {
            // Shown when every group was empty, including when data is an empty list, using the
            // query field as it stands now.
            viewHolder.showNoResults(query);
        }
    }


    /**
     * When the search support fragment is not attached yet, it is set up and added.
     *
     * @param savedInstanceState The instance state
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fragmentManager = getChildFragmentManager();
        String tag = "ChildSearchFragment";

        // reuse the existing search support fragment if available
        if (fragmentManager.findFragmentByTag(tag) != null) {
            // A child fragment with this tag is kept by the fragment manager across recreation;
            // when it is found, none of the wiring below runs again.
            return;
        }

        // Built through the overridable factory so a subclass can supply its own
        // SearchSupportFragment.
        searchSupportFragment = createSearchSupportFragment();
        // throttle query changes before they reach this provider
        SearchState state = queryThrottle;
        // Each value pushed into the subject is held until delayMillis pass with no newer value
        // and is then delivered on the main thread to SearchQueryCallback; with a delay of 300,
        // typing "a", "ab" and "abc" within that window delivers only "abc".
        state.subscription = (state.subject = PublishSubject.create())
                .debounce(state.delayMillis, TimeUnit.MILLISECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SearchQueryCallback<String>(state, this));
        // search support fragment will update on searchbar updates
        SearchViewDelegate delegate = new SearchViewDelegate(state, this);
        // The delegate, built from the same throttle state and this fragment, is what
        // SearchSupportFragment calls as its result provider, rather than this fragment directly.
        searchSupportFragment.setSearchResultProvider(delegate);

        // result clicked handler for results row adapter
        OnItemViewClickedListener rowListener = (itemVh, t, rowVh, row) -> {
            // Only ContentData items react; the casts below expect the clicked row to be a ListRow
            // and its holder an InlineViewHolder.
            if (t instanceof ContentData) {
                selectedRow = (ListRow) row;

                // Analytics: log selection
                ContentData data = (ContentData) t;
                // Stored before logging; logContentSelection computes the same row index again for
                // its own record.
                selectedIndex = resultsAdapter.indexOf(row);
                logContentSelection(data, selectedRow);

                RemoteLogHub.getInstance().eventBus.events.onNext(new SearchResultSelectedEvent());

                GridRowPresenter.InlineViewHolder inlineViewHolder = (GridRowPresenter.InlineViewHolder) rowVh;
                // Opens the inline info for the clicked card inside the row's inline container,
                // anchored to the card's view.
                contentTracker.select(inlineViewHolder.inlineContainer, data, itemVh.view);

                // Channels also send a detail-page event and set the channel title; offers with a
                // vending offer send that one offer id.
                if (data.dataType == ContentData.Type.CHANNEL) {
                    RemoteLogHub.getInstance().eventBus.events.onNext(new DetailPageSelectionEvent());
                    Analytics.setChannelTitle(data.title);
                } else if (data.dataType == ContentData.Type.OFFER && data.getVendingOffer() != null) {
                    Analytics.updateOffers(Collections.singletonList(data.getVendingOffer().getOfferId()));
                }
            }
        };
        // result clicked handler is set on the fragment and its rows fragment
        searchSupportFragment.setOnItemViewClickedListener(rowListener);

        // result focused handler to sync selection on row focus change
        searchSupportFragment.setOnItemViewSelectedListener((itemVh, t, rowVh, row) -> {
            if (t instanceof ContentData) {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "onItemSelected setting mSelecetdContent");
                ContentData content = (ContentData) t;
                // Keeps the focused item in the inherited contentData field.
                contentData = content;

                // Focus moves inside an inline row are reported to the tracker first, and when the
                // tracker matches the newly focused item its inline info is shown again for that
                // card.
                if (rowVh instanceof GridRowPresenter.InlineViewHolder) {
                    contentTracker.onFocusChanged();
                }
                if (contentTracker.matchesFocused(content)) {
                    GridRowPresenter.InlineViewHolder inlineViewHolder = (GridRowPresenter.InlineViewHolder) rowVh;
                    contentTracker.select(inlineViewHolder.inlineContainer, content, itemVh.view);
                }
            }
        });

        // set default search bar text
        searchSupportFragment.setTitle(((AppComponent.RestClientComponent) AppManager.component).getClientDictionary().getString(StringIds.searchbar_default_copy));

        // attach to search fragment container
        androidx.fragment.app.FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        // This tag is the one looked up at the top of this method, so a later call finds this
        // fragment and returns early.
        fragTransaction.add(ViewIds.leanback_search_fragment_container, searchSupportFragment, tag);
        fragTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty so onStart shows the empty state and onQueryTextChange treats any text as
        // new.
        query = "";

        // Results adapter
        GridRowPresenter rowPresenter = new GridRowPresenter();
        BrowseHelper.disableItemAnimation(rowPresenter);
        // Handed to SearchSupportFragment through getResultsAdapter; item animation is turned off
        // on its row presenter first.
        resultsAdapter = new SparseArrayObjectAdapter(rowPresenter);

        // Logic
        ProfileManager profileManager = ((AppComponent.RestClientComponent) AppManager.component).getProfileManager();
        // The model reports back to this fragment through its SearchModel.Callback methods.
        searchModel = new SearchModel(this, profileManager);
        queryThrottle = new SearchState();
        // The presenter gets this fragment as its QueryListener, so clicks on recent searches come
        // back to onQuery.
        searchPresenter = new SearchPresenter(this);

        // on demand tracking for presenters and detail pages
        searchHelper = new KeyShortcutPresenter(uiFragmentInterface, controller);
        // The detail handler looks the rows fragment up only when asked: it returns the child
        // RowsSupportFragment in the results frame when the search fragment exists and is added,
        // and null otherwise, so the binder can be built before onActivityCreated creates that
        // fragment.
        contentTracker =
                ContentUtils.newRowBinder(uiFragmentInterface, controller, new DetailPageHandler(this, () -> searchSupportFragment != null && searchSupportFragment.isAdded() && searchSupportFragment.getChildFragmentManager() != null ?
                        (androidx.leanback.app.RowsSupportFragment) searchSupportFragment.getChildFragmentManager().findFragmentById(R.id.lb_results_frame) :
                        null));

        // number keys are forwarded to the search bar
        KeyNavigator keyNavigator = FactoryHolder.INSTANCE.getProvider().create();
        keyNavigator.setActionHandler(new ItemFocusListener(uiFragmentInterface, controller));
        // Stored as the inherited key handler, so ItemFocusListener receives remote number keys.
        this.keyEventHandler = keyNavigator;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(LayoutIds.tv_search_fragment, container, false);
        return layout;
    }

    @Override
    public void onDestroy() {
        // stop the query throttle
        SearchState state = queryThrottle;
        // The subscription is null when onActivityCreated returned early or never ran, so it is
        // checked before unsubscribing.
        Subscription subscription = state.subscription;
        if (subscription != null) {
            subscription.unsubscribe();
        }
        state.subscription = null;
        state.subject = null;
        super.onDestroy();
    }

    /**
     * Search fragment handles back and page keys.
     *
     * @param event The KeyEvent passed to dispatchKeyEvent
     * @return true when the event was handled.
     */
    @Override
    public boolean onKeyUp(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The no-results flag is cleared and this Back is consumed; only a later Back reaches
            // the tracker check or the base class.
            boolean overlay = viewHolder.showingNoResults;
            if (overlay) {
                viewHolder.showingNoResults = false;
            }

            if (overlay) {
                // consume
                return true;
            }

            // dismiss tracker
            if (contentTracker != null && contentTracker.isShowing()) {
                // With the inline info open, Back closes it rather than leaving the screen.
                resetTracking();
                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
            resetTracking();
            // Page keys close any inline info first, then jump the results grid to its top or
            // bottom, and are always consumed.
            sounds.scrollToTop(searchSupportFragment.getRowsSupportFragment().getVerticalGridView());
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
            resetTracking();
            sounds.scrollToBottom(searchSupportFragment.getRowsSupportFragment().getVerticalGridView());
            return true;
        }

        return super.onKeyUp(event);
    }

    /**
     * Dismisses the search info overlay when it is showing.
     *
     * @param event The KeyEvent passed to dispatchKeyEvent.
     *
     * @return true if the overlay was dismissed.
     */
    @Override
    public boolean onKeyDownExtra(KeyEvent event) {
        // The null check covers keys that arrive before onStart has built the layout.
        if (viewHolder != null && viewHolder.searchInfoOverlay.getVisibility() == View.VISIBLE) {
            viewHolder.dismissOverlay();
            return true;
        }

        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        View view = getView();
        // Without a view there is nothing to bind, and viewHolder keeps its previous value.
        if (view == null) {
            return;
        }

        // Bind components to listeners
        viewHolder = createViewHolder(view, searchPresenter);

        // start with the loading icon hidden until a query occurs
        viewHolder.hideLoadingSpinner();

        // Clear recent searches button handler
        viewHolder.clearRecentButton.setOnClickListener(clicked -> {
            viewHolder.hideRecentContainer();
            searchPresenter.suggestionLoader.clearRecentSearches();
            viewHolder.searchEditText.requestFocus();
        });

        // Keep the results grid out of accessibility when the device requires it.
        if (AppManager.instance.getAccessibilityHelper().isTalkbackEnabled()) {
            // Needs searchSupportFragment and its rows fragment to exist by the time onStart runs.
            searchSupportFragment.getRowsSupportFragment().getVerticalGridView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        // initialize by telling the view the search is empty
        if (query.isEmpty()) {
            // A non-empty query, as when the screen starts again after a search, keeps its results
            // instead of resetting to the empty state.
            refreshEmptyState();
        }
    }

    @Override
    public void onStop() {
        // Cancels the model search when the screen stops.
        searchModel.cancelSearch();

        // prevent returning to search
        if (viewHolder != null) {
            viewHolder.searchBar.setFocusable(false);
            viewHolder.searchEditText.setFocusable(false);
        }

        super.onStop();
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        // Cleared text returns to the empty state: spinner hidden, rows removed, recent searches
        // shown, search cancelled and the query set to empty.
        if (StringUtils.isEmpty((CharSequence) newQuery)) {
            viewHolder.hideLoadingSpinner();
            refreshEmptyState();
            searchModel.cancelSearch();
            query = "";
        } else if (!newQuery.equals(query)) {
            // New text clears the previous view first, then stores the query before both requests;
            // requestSearchResults reads the query field, so the assignment must come before it.
            viewHolder.hideRecentContainer();
            viewHolder.hideNoResults();
            resultsAdapter.clear();

            query = newQuery;

            requestSearchResults();
            searchModel.search(query);
        }
        // Runs on every call, including unchanged text, and the method always reports the change
        // as handled.
        viewHolder.dismissOverlay();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Only records the query in the presenter's history and analytics; no search request
        // starts here.
        searchPresenter.search(query);
        return true;
    }

    /****************************************************************************
     *            SearchPresenter.QueryListener methods
     ****************************************************************************/

    @Override
    public void onQuery(String queryString) {
        // called when the user clicks a recent search
        viewHolder.hideRecentContainer();
        // The query is recorded, then placed in the search bar with submit set, which sends it
        // through the normal text-change path; resultsPending makes the next non-empty onResults
        // move focus to the results.
        searchPresenter.search(queryString);
        searchSupportFragment.setSearchQuery(queryString, true);
        resultsPending = true;
    }

    /**
     * Logs the selection of a search result for analytics.
     *
     * @param content the selected content
     * @param row the row containing the content
     */
    public final void logContentSelection(ContentData content, ListRow row) {
        // Position of the item within its row; the row's own position comes from resultsAdapter,
        // and both go into the tile log as strings.
        int idx = BrowseHelper.indexOfItem(content, row);
        AppLog.logTileSelection("", "", null, "", "", content,
                content.title, "", "", "",
                String.valueOf(resultsAdapter.indexOf(row)),
                String.valueOf(idx));
        AppLog.instance.log(105, "search");
        // Navigation info is reset before the tile fields are filled, so values from an earlier
        // selection don't carry over.
        RemoteLogHub.getInstance().navigationInfo.resetNavigationInfo();
        RemoteLogHub.getInstance().navigationInfo.TileType = NavigationInfo.getTileType(content);
        RemoteLogHub.getInstance().navigationInfo.TileName = content.title;
        RemoteLogHub.getInstance().navigationInfo.ItemPosition = String.valueOf(idx);

        AppLog.logTileContent(content);

        RemoteLogHub.getInstance().contentInfo.fillTileSelectedContentInfo(content);
        AppLog.sendUpdate();

        RemoteLogHub.getInstance().contentInfo.ReferrerCategory =
                ContentInfo.ReferrerCategoryType.DEVICE_SEARCH.mValue;
        RemoteLogHub.getInstance().contentInfo.ReferrerModuleID = "No Module (Search)";
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        // SearchSupportFragment reads the rows from here; rows are set and cleared directly on
        // this adapter.
        return resultsAdapter;
    }

    @Override
    public void onControlsVisibilityChanged(boolean visible) {
        // dismiss recent container and requery
        viewHolder.hideRecentContainer();
        // Results are cleared and only the model search runs again for the current query; the
        // suggestion request is not repeated, and an empty query leaves the screen blank.
        viewHolder.hideNoResults();
        resultsAdapter.clear();

        if (StringUtils.isNotEmpty((CharSequence) query)) {
            searchModel.search(query);
        }
    }

    @Override
    public void onError(Throwable th) {
        // Guarded like onResults. The no-results view shows the current query.
        if (isAdded()) {
            viewHolder.hideLoadingSpinner();
            viewHolder.showNoResults(query);
        }
    }

    /**
     * Factory method for search layout.
     *
     * @param view the fragment view
     * @param searchPresenter the presenter for recent searches
     * @return SearchLayout framework for this search fragment.
     */
    public SearchLayout createViewHolder(View view, SearchPresenter searchPresenter) {
        // Subclasses can override this to supply their own layout; onStart calls it on every start
        // and replaces viewHolder.
        return new SearchLayout(view, searchPresenter);
    }

    /**
     * Sends number keys to the search bar.
     */
    public class ItemFocusListener extends RemoteNavigationHandler {
        public ItemFocusListener(UiFragmentInterface uiFragmentInterface, ContentSource controller) {
            super(uiFragmentInterface, controller);
        }

        @Override
        public boolean onNumberKey(int keyCode) {
            // enter the number into the search bar and move focus there
            if (!viewHolder.searchEditText.isFocused()) {
                // searchSupportFragment is null until onActivityCreated creates it; the focus
                // request below runs either way.
                if (searchSupportFragment != null) {
                    searchSupportFragment.setSearchQuery(Integer.toString(keyCode), false);
                }
                viewHolder.searchEditText.requestFocus();
            }
            // Returns true in both cases, so number keys never fall through to the base handler,
            // even when the edit text already has focus.
            return true;
        }
    }
}
