/*
 * Turns search requests into SearchResult pages by calling the guide API and converting the
 * responses to ContentData. searchContent is the detail-search path: it picks a detail endpoint
 * through searchDetails, then either maps hits directly or, when offers are wanted, swaps hits
 * carrying a shared ref for separately fetched shared ref details. buildSearchResults is the
 * hit-id path: it splits hits into series and on-demand ids, fetches both in parallel through
 * fetchContent, and reassembles them in the original hit order. Paging is reported as hasMore,
 * true when the server total exceeds the hits received plus the request offset.
 */
package app.paging;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.data.InventoryData;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.rest.data.SearchHit;
import com.symerex.client.rest.data.SearchHitDetails;
import com.symerex.client.rest.data.SearchResponse;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.SeriesResponse;
import com.symerex.client.rest.data.SuggestionData;
import com.symerex.client.rest.data.VideoOnDemandResponse;
import com.symerex.client.rest.data.sharedref.SharedRef;
import com.symerex.client.rest.data.sharedref.SharedRefDetailsResponse;

import app.content.AppUtils;
import app.content.util.ContentUtils;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Single;
import rx.schedulers.Schedulers;

public class SearchRepository {

    public final GuideAPI guideApi;
    public final GuideAPI sharedGuideApi;
    public final AuthController authController;

    public SearchRepository(GuideAPI guideApi, GuideAPI sharedGuideApi, AuthController authController) {
        this.guideApi = guideApi;
        this.sharedGuideApi = sharedGuideApi;
        this.authController = authController;
    }

    public Observable<List<String>> getSearchSuggestions(SearchRequest request) {
        // Only the q parameter, the requested length and the ref types are sent; names come back
        // in server order, and a response without suggestions yields an empty list.
        String query = request.get("q");
        int length = request.getLength();
        String refType = request.getRefTypes();

        return guideApi.searchSuggestions(query, length, refType)
          .map(suggestionResponse -> {
              List<String> searchSuggestions = new ArrayList<>();
              if (StringUtils.hasItems(suggestionResponse.search_suggestions)) {
                  for (SuggestionData sugg : suggestionResponse.search_suggestions) {
                      searchSuggestions.add(sugg.name);
                  }
              }
              return searchSuggestions;
          });
    }

    public Observable<SearchResult> fetchSeriesDetails(SeriesIdsRequest request) {

        // An empty id list fails the stream instead of returning an empty result.
        if (StringUtils.isEmpty(request.seriesIds)) {
            return Observable.error(new Throwable("Series ids list is empty!"));
        }

        String seriesIdsStr =
          StringUtils.join(request.seriesIds);
        return guideApi.getSeriesDetails(request.cacheTime, seriesIdsStr)
          .flatMap(SearchRepository::seriesToResult);
    }

    /**
     * Same conversion as toSearchResultsAsync; both wrap buildSearchResults, whose Single emits
     * one SearchResult.
     */
    public Observable toSearchResults(SearchRequest request, SearchResponse searchResponse) {
        return buildSearchResults(request, searchResponse).toObservable();
    }

    public Observable<SearchResult> searchContent(SearchRequest request) {
        // A request with no ref types is rejected before any call is made.
        if (request.getRefTypeSet().size() == 0) {
            return Observable.error(new Exception("Request parameters are invalid"));
        }

        Observable<SearchDetailsResponse> wrappedSearchDetails =
          searchDetails(request);

        // A missing offset yields an empty stream: nothing is emitted, not even an empty result.
        Integer offset = request.getOffset();
        if (offset == null) {
            return Observable.<SearchResult>empty();
        } else {
            if (request.includeOffers) {
                final int theOffset = offset;
                // toSingle requires the detail call to emit exactly one response, otherwise the
                // chain fails.
                return wrappedSearchDetails
                  .toSingle()
                  .flatMap(searchDetails -> {
                      if (searchDetails == null || searchDetails.hits == null) {
                          return Single.just(new SearchResult());
                      } else {
                          // Example: total 50 with 20 hits at offset 20 gives 50 > 40, so hasMore
                          // is true; at offset 30 it is 50 > 50, false.
                          boolean hasMore = (searchDetails.total > searchDetails.hits.size() + theOffset);

                          // Shared ref ids are collected in hit order so the fetched details can
                          // be matched back by position.
                          Observable<String> sharedIds = Observable.from(searchDetails.hits)
                            .filter(item -> item.result.shared_ref != null)
                            .map(item -> item.result.shared_ref.id);

                          // hits with a shared ref are replaced, in order, by the fetched shared ref details
                          return sharedIds.toList().toSingle()
                            .flatMap(sharedRefIds -> {
                                // With no shared refs the detail call is skipped, and the null
                                // response maps to an empty queue below, so every hit keeps its
                                // own result.
                                if (!sharedRefIds.isEmpty()) {
                                    // Example: hits A (shared s1), B, C (shared s2) request s1 and
                                    // s2; returned refs R1, R2 replace A and C while B keeps its
                                    // own result, and if only R1 came back, C falls back to its
                                    // own result.
                                    return ContentUtils.fetchSharedRefDetails(StringUtils.join(sharedRefIds)).toSingle();
                                }
                                return Single.just((SharedRefDetailsResponse) null);
                            })
                            .map(response -> (response != null) ? new LinkedList<>(response.shared_refs) :  new LinkedList<SharedRef>())
                            .flatMap(remainingRefs -> Observable.from(searchDetails.hits)
                              .map(item -> (item.result.shared_ref != null && remainingRefs.size() > 0) ? ContentUtils.sharedRefToContentData(remainingRefs.pop()) : ContentUtils.searchResultToContentData(item.result)).toList().toSingle()
                              .map(searchResults -> new SearchResult(searchResults, hasMore, searchDetails.total))
                            );
                      }
                  }).toObservable();
            } else {
                // Without offers, hits are mapped directly and hits lacking a result are dropped.
                return mapDetailsToResult(wrappedSearchDetails, offset);
            }
        }
    }

    public Observable<SearchDetailsResponse> searchDetails(SearchRequest request) {

        // Checked again here because searchDetails can be called on its own, not only through
        // searchContent.
        if (request.getRefTypeSet().isEmpty()) {
            return Observable.error(new Exception("Request parameters are invalid"));
        }

        // hasMore in the request selects the shared-grouping endpoints, and within those
        // AppUtils.supportsV52Api() picks the V2 variant.
        if (request.hasMore) {
            if (AppUtils.supportsV52Api()) {
                return guideApi.searchDetailsWithSharedGroupingV2(request.cacheTime, request.params);
            } else {
                return guideApi.searchDetailsWithSharedGrouping(request.cacheTime, request.params);
            }
        } else {
            return guideApi.searchDetails(request.cacheTime, request.params);
        }
    }

    public Observable<SearchResult> fetchOnDemandContent(SeriesIdsRequest request) {
        // seriesIds here holds on-demand inventory ids; an empty list fails the stream.
        if (StringUtils.isEmpty(request.seriesIds)) {
            return Observable.error(new Throwable("Inventory ids list is empty!"));
        }

        String inventoryIds =
          StringUtils.join(request.seriesIds);
        // Each inventory in the response is emitted separately, converted, and gathered into one
        // SearchResult with hasMore false and total zero.
        return guideApi.getOnDemand(inventoryIds)
          .flatMap(SearchRepository::vodToResult)
          .map(ContentUtils::vodToContentData)
          .toList()
          .map(SearchResult::new);
    }

    public final Observable<SearchResponse> search(SearchRequest request) {
        // Same endpoint split as searchDetails, without the V2 variant.
        if (request.hasMore) {
            return guideApi.searchWithSharedGrouping(request.cacheTime, request.params);
        } else {
            return guideApi.search(request.cacheTime, request.params);
        }
    }

    public static List<com.symerex.client.rest.data.Navigator> getNavigators(SearchResponse searchResponse) {
        // Returns the response's own list when it has items, else a fresh empty list; the response
        // itself must not be null.
        if (StringUtils.hasItems(searchResponse.navigators)) {
            return searchResponse.navigators;
        } else {
            return new ArrayList<>();
        }
    }

    public final Observable<SearchResult> fetchContent(List<String> ids, boolean isSeries) {
        // An empty id list produces no emission, so the merge in buildSearchResults simply gets
        // nothing from that branch.
        if (ids.isEmpty()) {
            return Observable.empty();
        }

        Observable<SearchResult> result;

        if (isSeries) {
            SeriesIdsRequest request = new SeriesIdsRequest(ids);
            result = fetchSeriesDetails(request);
        } else {
            SeriesIdsRequest request = new SeriesIdsRequest(ids);
            result = fetchOnDemandContent(request);
        }

        // Each fetch runs on its own new thread, letting the series and on-demand requests run in
        // parallel; any error, including the empty-list errors, becomes an empty SearchResult so
        // one failing branch does not fail the merge.
        return result
          .subscribeOn(Schedulers.newThread())
          .onErrorReturn(ErrorToEmptyResult.INSTANCE);
    }

    public final Observable<SearchResult> mapDetailsToResult(Observable<SearchDetailsResponse> searchDetailsResponse, int offset) {
        return searchDetailsResponse.map(searchDetails -> {
            // A null response or hit list gives an empty result with hasMore false.
            if (searchDetails == null || searchDetails.hits == null) {
                return new SearchResult();
            } else {
                // Same hasMore rule as the offer path, counting every hit, including those skipped
                // below for a null result.
                final boolean hasMore = (searchDetails.total > searchDetails.hits.size() + offset);
                List<ContentData> searchResults = new ArrayList<>();
                for (SearchHitDetails searchHitDetails : searchDetails.hits) {
                    SearchHitDetails.Result searchResult = searchHitDetails.result;
                    if (searchResult == null) {
                        continue;
                    }
                    searchResults.add(ContentUtils.searchResultToContentData(searchResult));
                }
                return new SearchResult(searchResults, hasMore, searchDetails.total);
            }
        });
    }

    public Observable toSearchResultsAsync(SearchRequest request, SearchResponse searchResponse) {
        return buildSearchResults(request, searchResponse).toObservable();
    }

    public static List<SearchHit> getHits(SearchResponse searchResponse) {
        if (StringUtils.hasItems(searchResponse.hits)) {
            return searchResponse.hits;
        } else {
            return new ArrayList<>();
        }
    }

    public final Single<SearchResult> buildSearchResults(SearchRequest request, SearchResponse searchResponse) {
        if (searchResponse == null
          || StringUtils.isEmpty(searchResponse.hits)) {
            return Single.just(new SearchResult());
        } else {
            // Every hit is recorded in server order, including ref types other than series and
            // vod, which are not fetched and so drop out in the reorder step.
            List<String> orderedSearchResultIds = new ArrayList<>();
            List<String> queryVod = new ArrayList<>();
            List<String> querySeries = new ArrayList<>();

            for (final SearchHit hit : searchResponse.hits) {
                orderedSearchResultIds.add(hit.ref_id);

                if ("series".equals(hit.ref_type)) {
                    querySeries.add(hit.ref_id);
                } else if ("vod".equals(hit.ref_type)) {
                    queryVod.add(hit.ref_id);
                }
            }

            Observable<SearchResult> seriesResults = fetchContent(querySeries, true);
            Observable<SearchResult> vodResults = fetchContent(queryVod, false);

            // Merge order does not matter because the results are re-sorted by hit order below.
            return Observable.merge(vodResults, seriesResults)
              .flatMap(result -> {
                  if (StringUtils.hasItems(result.contents)) {
                      return Observable.from(result.contents);
                  } else {
                      return Observable.empty();
                  }
              })
              .toList().toSingle()
              .map(allQueried -> {
                  List<ContentData> searchResults = new ArrayList<>();
                  Map<String, ContentData> tmpSearchResultMap = new HashMap<>();
                  // If two fetched items share a contentId, the later one wins.
                  for (ContentData content : allQueried) {
                      tmpSearchResultMap.put(content.contentId, content);
                  }

                  // Hit ids with no fetched content, from failed fetches or other ref types, are
                  // skipped; a hit id repeated in the response appears repeated in the results.
                  for (String orderedContentId : orderedSearchResultIds) {
                      ContentData content = tmpSearchResultMap.get(orderedContentId);
                      if (content != null) {
                          searchResults.add(content);
                      }
                  }

                  int total = searchResponse.total;
                  int offset = request.getOffset();
                  // hasMore uses the raw hit count, not the number of contents that survived the
                  // reorder.
                  boolean hasMore = (total > searchResponse.hits.size() + offset);

                  return new SearchResult(searchResults, hasMore, searchResponse.total);
              });
        }
    }

    public Observable<SearchResult> fetchSeriesById(String seriesId) {
        if (StringUtils.isEmpty(seriesId)) {
            return Observable.error(new Throwable("Series ID is empty!"));
        } else {
            // Wraps the single id in a request with the default cache time and reuses
            // fetchSeriesDetails.
            List<String> seriesIds =
              Arrays.asList(seriesId);
            SeriesIdsRequest request = new SeriesIdsRequest(seriesIds);
            return fetchSeriesDetails(request);
        }
    }

    public static Observable<SearchResult> seriesToResult(SeriesResponse seriesResponse) {
        // Each series inventory becomes one ContentData; a null or empty response yields an empty
        // result instead of an error.
        List<ContentData> contents = new ArrayList<>();

        if (seriesResponse != null && StringUtils.hasItems(seriesResponse.inventories)) {
            for (SeriesData seriesData : seriesResponse.inventories) {
                contents.add(ContentUtils.seriesToContentData(seriesData));
            }
        }

        return Observable.just(new SearchResult(contents));
    }

    /**
     * Emits each inventory on its own so callers can map and collect them; a null or empty
     * response completes without items.
     */
    public static Observable<InventoryData> vodToResult(VideoOnDemandResponse vodResponse) {

        if (vodResponse != null && StringUtils.hasItems(vodResponse.inventories)) {
            return Observable.from(vodResponse.inventories);
        }
        return Observable.empty();
    }
}
