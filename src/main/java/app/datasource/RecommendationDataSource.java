/*
 * Pages through recommendations for subclasses that supply fetchRecommendations2. loadPage adds
 * filter and paging parameters to the request and asks for one page of recommendations. It then
 * looks up full details for the recommended ids in two groups, series and shared references, in
 * parallel, and emits ContentData in recommendation order. nextIndex is the paging cursor shared
 * between calls: each response moves it forward, a zero next index ends paging, and reset rewinds
 * it.
 */
package app.datasource;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.data.Recommendation;
import com.symerex.client.rest.data.RecommendationsResponse;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.SeriesResponse;
import com.symerex.client.rest.data.sharedref.SharedRef;
import com.symerex.client.rest.data.sharedref.SharedRefDetailsResponse;

import app.content.AppUtils;
import app.content.FilterManager;
import app.content.util.ContentUtils;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Base class for recommended content.
 */

public abstract class RecommendationDataSource extends ContentDataSource<RecommendationRequest> {

    /**
     * Start index for the next page, taken from the previous response's next_index; 0 for the
     * first page and after reset.
     */
    public long nextIndex = 0;

    public RecommendationDataSource(Type type) {
        super(type, null);
    }

    /**
     * Implemented by subclasses to call the concrete recommendations endpoint with the prepared
     * request; loadPage reads next_index and the recommendation list from its response.
     */
    public abstract Observable<RecommendationsResponse> fetchRecommendations2(final RecommendationRequest params);

    public Observable<ContentData> loadPage(final RecommendationRequest requestData) {
        // With includeAll, the child protection rating entry is moved to parental_rating and
        // drm_rights is dropped. Region, the current parental rating label and the device name are
        // then added.
        if (requestData.getIncludeAll()) {
            requestData.addParam("region", AppUtils.getUserRegions2());
            requestData.setParam("parental_rating", requestData.remove("child_protection_rating"));
            requestData.remove("drm_rights");
            requestData.addParam("parental_rating", FilterManager.getChildProtectionRatingLabel());
            requestData.addParam("device", AppManager.getDeviceName());
        }
        // Paging parameters are overwritten on every call, so reusing the same request object
        // still asks for the current page.
        requestData.setParam("start_index", Long.toString(nextIndex));
        requestData.setParam("length", Integer.toString(pageLength()));
        return fetchRecommendations2(requestData)
                .flatMap((response) -> {
                    // The cursor moves before the details lookups run, so a failed lookup still
                    // leaves it on the next page. For example, next_index 40 sets hasMore and
                    // makes the next call send start_index 40, while 0 ends paging.
                    nextIndex = response.next_index;
                    hasMore = nextIndex > 0;
                    List<Recommendation> contentList = response.recommendation;
                    // An empty page completes without items but keeps the cursor and hasMore just
                    // set.
                    if (StringUtils.isEmpty(contentList)) {
                        return Observable.empty();
                    }
                    // Even if the sorting looks preserved, the response inventories are not in the same order as recommendations.
                    final List<String> ids = new ArrayList<>();
                    List<String> series = new ArrayList<>();
                    List<String> sharedrefs = new ArrayList<>();
                    // ids keeps every recommended id in response order for the re-ordering below;
                    // refType decides which details endpoint each id goes to.
                    for (Recommendation recommendation : contentList) {
                        ids.add(recommendation.metadata_root_id);
                        if ("series".equalsIgnoreCase(recommendation.refType)) {
                            series.add(recommendation.metadata_root_id);
                        } else {
                            sharedrefs.add(recommendation.metadata_root_id);
                        }
                    }
                    GuideAPI guideApi = AppManager.coreManager.getGuideApi();
                    // An empty group skips its network call and yields an empty list, so zip still
                    // gets one value from each side.
                    Observable<List<ContentData>> contentDataSeries =
                            StringUtils.isEmpty(series) ?
                                    Observable.just(Collections.<ContentData>emptyList()) :
                                    guideApi.getSeriesDetailsV2(null, null, StringUtils.joinList(series)).map(new Func1<SeriesResponse, List<ContentData>>() {
                                        @Override
                                        public List<ContentData> call(SeriesResponse response) {
                                            final List<ContentData> items = new ArrayList<>();
                                            // A null response or one without inventories gives an
                                            // empty list rather than an error; the
                                            // shared-reference mapping below does the same.
                                            if (response != null && StringUtils.isNotEmpty(response.inventories)) {
                                                // Map the items to content data objects
                                                for (SeriesData item : response.inventories) {
                                                    final ContentData data = ContentUtils.seriesToContentData(item);
                                                    items.add(data);
                                                }
                                            }
                                            return items;
                                        }
                                    });
                    Observable<List<ContentData>> contentDataSharedRefs =
                            StringUtils.isEmpty(sharedrefs) ?
                                    Observable.just(Collections.<ContentData>emptyList()) :
                                    guideApi.getSharedRefDetails(AppUtils.getUserRegions2(), null, null, StringUtils.joinList(sharedrefs)).map(new Func1<SharedRefDetailsResponse, List<ContentData>>() {
                                        @Override
                                        public List<ContentData> call(SharedRefDetailsResponse response) {
                                            final List<ContentData> items = new ArrayList<>();
                                            if (response != null && StringUtils.isNotEmpty(response.shared_refs)) {
                                                // Map the items to content data objects
                                                for (SharedRef item : response.shared_refs) {
                                                    final ContentData data = ContentUtils.sharedRefToContentData(item);
                                                    items.add(data);
                                                }
                                            }
                                            return items;
                                        }
                                    });

                    // zip waits for both lookups, and an error from either one fails the whole
                    // page.
                    return Observable.zip(contentDataSeries, contentDataSharedRefs, new Func2<List<ContentData>, List<ContentData>, List<ContentData>>() {
                        @Override
                        public List<ContentData> call(List<ContentData> series, List<ContentData> sharedRefs) {
                            final ArrayList<ContentData> items = new ArrayList<>(series);
                            items.addAll(sharedRefs);
                            // Re-ordering runs only when both groups have results; with one group
                            // the details order is kept as returned. Example: ids A (series), B, C
                            // (series) with series details C, A and shared details B first give C,
                            // A, B, which the map turns back into A, B, C.
                            if (!StringUtils.isEmpty(series) && !StringUtils.isEmpty(sharedRefs)) {
                                // The details response does not preserve the same order as the
                                // recommendations response, so re-order manually
                                // to keep recommendations in their intelligent order.
                                final HashMap<String, ContentData> map = new HashMap<>();
                                for (ContentData data : items) {
                                    if ("series".equalsIgnoreCase(data.refType)) {
                                        // Series rows are keyed by their series root id and all
                                        // others by their shared reference root id, matching the
                                        // metadata_root_id values collected from the
                                        // recommendations.
                                        map.put(data.series.metadata_root_id, data);
                                    } else {
                                        map.put(data.sharedRefObject.metadata_root_id, data);
                                    }
                                }
                                items.clear();
                                for (String id : ids) {
                                    ContentData data = map.get(id);
                                    // Ids with no details are skipped, and an id repeated in the
                                    // recommendations adds the same row again.
                                    if (data != null) {
                                        items.add(data);
                                    }
                                }
                            }
                            return items;
                        }
                    }).flatMap(new Func1<List<ContentData>, Observable<ContentData>>() {
                        @Override
                        public Observable<ContentData> call(List<ContentData> items1) {
                            return Observable.from(items1);
                        }
                    });
                });
    }

    /**
     * Caps each request at 50 items: pageSize 80 asks for 50, pageSize 20 asks for 20; subclasses
     * may override this.
     */
    public int pageLength() {
        // Maximum number of items returned by recommendations should be 50
        return Math.min(pageSize, 50);
    }

    @Override
    public void reset() {
        // Rewinds the cursor before the parent reset, so the next loadPage starts from index 0.
        nextIndex = 0;
        super.reset();
    }
}
