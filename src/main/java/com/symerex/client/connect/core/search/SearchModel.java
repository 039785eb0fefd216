package com.symerex.client.connect.core.search;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.rest.data.sharedref.HintedAssetRef;

import app.base.StringResources;
import app.captions.ReceiverOwner;
import app.content.AppUtils;
import app.content.FilterManager;
import app.content.Preferences;
import app.content.util.ContentUtils;
import app.datasource.ContentIdList;
import app.paging.SeriesIdsRequest;
import app.profile.search.SearchHistory;
import app.subscribe.TimeUtil;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.internal.operators.EmptyObservableHolder;
import rx.internal.util.ScalarSynchronousObservable;
import rx.schedulers.Schedulers;

/**
 * Business logic to perform searches.
 */

public class SearchModel
{
    /**
     * Abstraction of subscriber of search results.
     */
    public interface Callback
    {
        /**
         * Called when search has started.
         */
        void showLoading();

        /**
         * Called when search results match criteria.
         * @param results List of SearchResult objects.
         */
        void onResults(List<SearchResult> results);

        /**
         * Called when one or more errors occurred trying to perform search.
         * @param e The error details.
         */
        void onError(Throwable e);

        /**
         * Called when channel IDs for search have been loaded.
         * @param ids A list of channel IDs.
         */
        void onSuggestions(List<String> ids);
    }

    /**
     * Types of search results.
     */
    public enum SearchType {
        /**
         * Each displayIndex equals its constant's declaration order, 0 to 4.
         */
        CHANNELS(0, StringResources.search_channels),
        TV(1, StringResources.tv),
        MOVIES(2, StringResources.movies),
        EPISODES(3, StringResources.episodes_text),
        UPCOMING(4, StringResources.upcoming);

        public final int displayIndex;
        public final int titleId;

        SearchType(int displayIndex, int titleId) {
            this.displayIndex = displayIndex;
            this.titleId = titleId;
        }
    }

    /**
     * Represents one page of search results.
     */
    public class SearchResult {
        public SearchType type;
        public List<ContentData> items;

        public SearchResult(SearchType type, List<ContentData> items) {
            this.type = type;
            this.items = items;
        }
    }

    public ProfileManager profileManager;
    public Callback listener;
    public Subscription subscription;
    public SearchHistory suggestions;

    /**
     * Creates a new instance.
     * @param listener The subscriber to this object's result set.
     */
    public SearchModel(Callback listener, ProfileManager profileManager)
    {
        this.listener = listener;
        this.profileManager = profileManager;
        this.suggestions = new SearchHistory(profileManager, Preferences.getInstance(), null);
    }

    /**
     * Creates a new instance without a listener.
     */
    public SearchModel(ProfileManager profileManager)
    {
        this.profileManager = profileManager;
        this.suggestions = new SearchHistory(profileManager, Preferences.getInstance(), null);
    }

    /**
     * Notifies the listener of the available IDs for channel items.
     * @param ids The IDs of the channels we can search.
     */
    public void notifyChannelIds(List<String> ids)
    {
        listener.onSuggestions(ids);
    }

    /**
     * Passes the result of a suggestion search (a list of strings; empty after an error) on to
     * the listener. The caller's stream is raw, hence the Object parameter.
     * @param response The suggestions.
     */
    @SuppressWarnings("unchecked")
    public void onSearchResponse(Object response)
    {
        listener.onSuggestions((List<String>) response);
    }

    /**
     * Triggers searches based on the user's query.  The {@link SearchModel#listener} will be updated with
     * results as they come in but might not be complete.
     * @param query The user's search.
     */
    public void search(String query)
    {
        // The previous search is dropped first so that its late results cannot reach the listener
        // after the new query has started.
        cancelSearch();

        // TV results are resolved with a second query for the IDs they contain.
        Observable<SearchResult> tvSearch =
                runSearch(SearchType.TV, query).flatMap(new Func1<SearchResult, Observable<? extends SearchResult>>()
                {
                    @Override
                    public Observable<? extends SearchResult> call(SearchResult searchResults)
                    {
                        return loadChannelsForResults(searchResults);
                    }
                });

        Observable<SearchResult> channelsSearch = runSearch(SearchType.CHANNELS, query);
        Observable<SearchResult> moviesSearch = runSearch(SearchType.MOVIES, query).map(new Func1<SearchResult, SearchResult>()
        {
            @Override
            public SearchResult call(SearchResult searchResult)
            {
                return filterForHome(searchResult);
            }
        });

        Observable<SearchResult> episodesSearch = runSearch(SearchType.EPISODES, query).map(new Func1<SearchResult, SearchResult>()
        {
            @Override
            public SearchResult call(SearchResult searchResult)
            {
                return filterEpisodes(searchResult);
            }
        });

        Observable<SearchResult> upcomingSearch = runSearch(SearchType.UPCOMING, query).map(new Func1<SearchResult, SearchResult>()
        {
            @Override
            public SearchResult call(SearchResult searchResult)
            {
                // Keeps items that start strictly after now and before now + 604800 s (60 * 60 *
                // 24 * 7, seven days). A shared-ref hit qualifies if any one of its hinted assets
                // starts inside that window.
                List<ContentData> upcoming = new ArrayList<>();
                for (ContentData match : searchResult.items)
                {
                    if (match.dataType == ContentData.Type.SHARED_REF_SEARCH_HIT)
                    {
                        boolean inHour = false;
                        long now = TimeUtil.serverNowSeconds();
                        for (HintedAssetRef ref : match.getHintedAssets())
                        {
                            if (now < ref.start_time && ref.start_time < now + (60 * 60 * 24 * 7))
                            {
                                inHour = true;
                                break;
                            }
                        }
                        if (inHour)
                        {
                            upcoming.add(match);
                        }
                        continue;
                    }
                    // Any hit that is not a shared-ref search hit must have a non-null program,
                    // because its start_time is read directly.
                    long now = TimeUtil.serverNowSeconds();
                    if (now < match.program.start_time && match.program.start_time < now + (60 * 60 * 24 * 7))
                    {
                        upcoming.add(match);
                        continue;
                    }
                }
                // The same SearchResult is changed and returned, so the list passed in is
                // replaced.
                searchResult.items = upcoming;
                return searchResult;
            }
        });

        // Recent searches are only recorded when not running on TV.
        if (!AppManager.isTv())
        {
            // Add search term to recent search suggestions.
            suggestions.addRecentSearch(query);
        }

        // Fire off one request for each type of search we want.
        subscription = Observable
                .merge(tvSearch, channelsSearch, episodesSearch, moviesSearch, upcomingSearch)
                .observeOn(AndroidSchedulers.mainThread()).toList()
                .doOnSubscribe(listener::showLoading)
                .subscribe(listener::onResults, listener::onError);
    }

    /**
     * Cancels any active search subscription.
     */
    public void cancelSearch()
    {
        // The field is null before the first search. It is never cleared, so repeated calls
        // unsubscribe the same subscription again.
        if (null != subscription)
        {
            subscription.unsubscribe();
        }
    }

    /**
     * Returns a {@link SearchResult} containing the channels that were matched in
     * a search with the tv query.
     *
     * @param searchResults The results from a TV search request.
     */
    public Observable<SearchResult> loadChannelsForResults(final SearchResult searchResults)
    {
        // Collects the content IDs in hit order, duplicates included. These IDs become the series
        // lookup request.
        List<String> ids = new ArrayList<>();
        for (ContentData result : searchResults.items)
        {
            ids.add(result.contentId);
        }

        // With no TV hits, no series lookup is made.
        if (StringUtils.isEmpty(ids)) {
            return Observable.empty();
        }

        SeriesIdsRequest request = new SeriesIdsRequest(ids);
        return AppManager.coreManager.getSearchRepository().fetchSeriesDetails(request)
                .flatMap(new Func1<app.paging.SearchResult, Observable<? extends List<ContentData>>>() {
                    @Override
                    public Observable<? extends List<ContentData>> call(app.paging.SearchResult seriesIdsResult) {
                        // An empty lookup still produces a TV result, with an empty list of items.
                        if (StringUtils.isEmpty(seriesIdsResult.contents)) {
                            return ScalarSynchronousObservable.create(Collections.<ContentData>emptyList());
                        } else {
                            // In home, or with VOD out-of-home playback enabled, every returned
                            // item is kept. Otherwise each item must pass hasAvailableContent.
                            if (profileManager.isUserInHome() ||
                                    ReceiverOwner.isVodOohEnabled()) {
                                return ScalarSynchronousObservable.create(seriesIdsResult.contents);
                            }
                            //  OOH and no vod ooh, only channels with available content.
                            return Observable.from(seriesIdsResult.contents)
                                    .filter(new Func1<ContentData, Boolean>() {
                                        @Override
                                        public Boolean call(ContentData channel) {
                                            return hasAvailableContent(channel);
                                        }
                                    }).toList();
                        }
                    }
                }).map(new Func1<List<ContentData>, SearchResult>() {
                    @Override
                    public SearchResult call(List<ContentData> channels) {
                        // Whatever the lookup returns, the result is always tagged TV.
                        return new SearchResult(SearchType.TV, channels);
                    }
                });
    }

    /**
     *  Return true if a channel (any content data object) has available content.
     */
    public final boolean hasAvailableContent(ContentData contentData) {
        // A program counts only while it is on air. A series counts only if live_children has a
        // non-empty inventory_ids_list. Any other refType gives false. refType must not be null.
        boolean includeChannel = false;

        if (contentData.refType.equalsIgnoreCase(SearchRequest.RefType.PROGRAM.value)) {
            includeChannel = contentData.isOnAir();
        } else if (contentData.refType.equalsIgnoreCase(SearchRequest.RefType.SERIES.value)) {
            if (contentData.series != null &&
                    contentData.series.live_children != null &&
                    StringUtils.isNotEmpty(contentData.series.live_children.inventory_ids_list)) {
                includeChannel = true;
            }
        }
        return includeChannel;
    }

    /**
     * Receives results from the search API and filters them to match Home.
     * @param searchResult The results given back from server.
     * @return The same object with its results constrained to what works on Home.
     */
    public SearchModel.SearchResult filterForHome(SearchModel.SearchResult searchResult)
    {
        // Programs are kept when the user is in home, or otherwise only when they are on air. VOD
        // is kept only in home. Other shared refs are always kept. Because the refType checks run
        // first, a program hit that fails them is not kept by the shared-ref branch.
        List<ContentData> matches = new ArrayList<>();
        boolean home = profileManager.isUserInHome();
        for (ContentData hit : searchResult.items)
        {
            if (hit.refType.equalsIgnoreCase(SearchRequest.RefType.PROGRAM.value))
            {
                if (home || hasAvailableContent(hit))
                {
                    matches.add(hit);
                }
            }
            else if (home && hit.refType.equalsIgnoreCase(SearchRequest.RefType.VOD.value))
            {
                matches.add(hit);
            }
            else if (hit.dataType == ContentData.Type.SHARED_REF)
            {
                matches.add(hit);
            }
        }
        searchResult.items = matches;
        return searchResult;
    }


    /**
     * Receives results from the search API and filters them to playable episodes.
     * @param searchResult The results given back from server.
     * @return The same object with its results constrained to episodes.
     */
    public SearchModel.SearchResult filterEpisodes(SearchModel.SearchResult searchResult)
    {
        // A program is kept if it is on air, and in home also if catch-up is available. VOD is
        // kept only in home, and only when network is "episode" or "segment", compared ignoring
        // case.
        List<ContentData> matches = new ArrayList<>();
        boolean home = profileManager.isUserInHome();
        for (ContentData hit : searchResult.items)
        {
            if (hit.refType.equalsIgnoreCase(SearchRequest.RefType.PROGRAM.value))
            {
                if (hasAvailableContent(hit))
                {
                    matches.add(hit);
                }
                if (home && hit.isCatchupAvailable())
                {
                    matches.add(hit);
                }
            }
            else if (home && hit.refType.equalsIgnoreCase(SearchRequest.RefType.VOD.value)
                    && ("episode".equalsIgnoreCase(hit.network) || "segment".equalsIgnoreCase(hit.network)))
            {
                matches.add(hit);
            }
            else if (hit.dataType == ContentData.Type.SHARED_REF)
            {
                matches.add(hit);
            }
        }
        searchResult.items = matches;
        return searchResult;
    }

    /**
     * Runs a search request for a specific type of results.
     *
     * @param type  The type of results to search for.
     * @param query The client-entered search term.
     * @return An Observable so the results can be performed later.
     */
    public final Observable<SearchResult> runSearch(SearchType type,
                                                    String query)
    {
        // Region and play key are added to every search type.
        SearchRequest request = new SearchRequest();
        request.setRegion(profileManager.getUserRegions());
        request.setParam("drm_rights", AppManager.getPlayKey());

        // Out of home, the window starts at now floored to 1 minute and lasts 60 s. In home, it
        // covers the week (604800 s) that ends at now floored to 5 minutes. For example, if the
        // floor is 1,000,000, the window starts at 395,200 and lasts 604,800.
        long startTime, timeslice;
        if (AppUtils.isUserOutOfHome())
        {
            startTime = TimeUtil.floorNowToMinutes(1);
            timeslice = 60L;
        }
        else
        {
            startTime = TimeUtil.floorNowToMinutes(5) - 604800L;
            timeslice = 604800L;
        }

        switch (type)
        {
            // Upcoming does not use the window above. It looks one week forward from now floored
            // to 5 minutes.
            case UPCOMING:
                request.setRefType(SearchRequest.RefType.PROGRAM);
                request.setParam("start_time", String.valueOf(TimeUtil.floorNowToMinutes(5)));
                request.setParam("timeslice", String.valueOf(604800));
                request.hasMore = false;
                break;

            case EPISODES:
                // Out of home without VOD out-of-home playback, only programs are requested.
                if (AppUtils.isUserOutOfHome() && !ReceiverOwner.isVodOohEnabled())
                {
                    //  don't search for VOD OOH user with out VOD OOH enabled.
                    request.setRefType(SearchRequest.RefType.PROGRAM);
                }
                else
                {
                    request.setRefType(SearchRequest.RefType.VOD);
                    request.setRefType(SearchRequest.RefType.PROGRAM);
                }
                request.setParam("category", "tv,sports,news,music");
                request.setLongParam("start_time", startTime);
                request.setLongParam("timeslice", timeslice);
                request.hasMore = true;
                request.includeOffers = true;
                break;

            case MOVIES:
                if (AppUtils.isUserOutOfHome() && !ReceiverOwner.isVodOohEnabled())
                {
                    //  don't search for VOD OOH user with out VOD OOH enabled.
                    request.setRefType(SearchRequest.RefType.PROGRAM);
                }
                else
                {
                    request.setRefType(SearchRequest.RefType.VOD);
                    request.setRefType(SearchRequest.RefType.PROGRAM);
                }
                request.setParam("category", "movies");
                request.setLongParam("start_time", startTime);
                request.setLongParam("timeslice", timeslice);
                request.hasMore = true;
                request.includeOffers = true;
                break;

            case TV:
                request.setRefType(SearchRequest.RefType.SERIES);
                request.hasMore = true;
                break;

            case CHANNELS:
                request.setRefType(SearchRequest.RefType.CHANNEL);
                request.hasMore = false;
                break;
        }

        // Every type is sorted by year, then availability_time, both descending.
        FilterManager.addTimezone(request);
        String orderby = "year,availability_time";
        String order = "desc,desc";
        request.setSort(orderby, order);

        request.setQuery(query);

        // Channel searches use their own data source type; every other type shares SEARCH_RESULT.
        ContentDataSource.Type ds = type == SearchType.CHANNELS ?
                ContentDataSource.Type.CHANNEL_SEARCH_RESULT :
                ContentDataSource.Type.SEARCH_RESULT;

        // Each match goes through resolveSharedRef before the items are wrapped in a SearchResult
        // of the requested type.
        return ContentUtils.createDataSource(ds).
                request(request)
                .flatMap(new Func1<ContentData, Observable<ContentData>>()
                {
                    @Override
                    public Observable<ContentData> call(ContentData match)
                    {
                        return resolveSharedRef(match);
                    }
                }).toList()
                .map(new Func1<List<ContentData>, SearchResult>() {
                    @Override
                    public SearchResult call(List<ContentData> items) {
                        return new SearchResult(type, items);
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Translates a shared reference into full content object.  Does not perform the remote
     * call if the item is not a shared reference.
     * @param match The item returned from search.
     * @return A new object representing full content.
     */
    public final Observable<ContentData> resolveSharedRef(ContentData match)
    {
        // Check for missing assets object and query for it as needed.
        if (match.refType.equals("shared_ref") && StringUtils.isEmpty(match.getChildren()))
        {
            return ContentUtils.createDataSource(ContentDataSource.Type.SHARED_REF_DETAILS)
                    .request(new ContentIdList(match.contentId));
        }
        else
        {
            return ScalarSynchronousObservable.create(match);
        }
    }
}
