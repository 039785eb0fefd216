/*
 * Fetches content related to an item by one of two paths. With enhanced recommendations it uses
 * the inherited loadPage, which pages through the related-content recommendations endpoint via
 * fetchRecommendations2. Otherwise it builds a one-off SearchRequest from the request's region and
 * genre and runs a related-content search that returns a single page.
 */
package app.datasource;

import rx.Observable;
import rx.functions.Func1;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.data.RecommendationsResponse;
import com.symerex.client.rest.data.SearchResponse;

import app.content.AppUtils;
import app.paging.SearchRepository;
import app.paging.SearchResult;
import app.track.model.StringUtils;
import app.util.TextBuilders;

/**
 * Related content for an item. Uses recommendations when enhanced recommendations are supported,
 * otherwise a related content search.
 */

public class RelatedContentSource extends RecommendationDataSource {

    /**
     * Provides the bearer token sent with each recommendations call.
     */
    public final AuthController authController;

    public RelatedContentSource(AuthController authController) {
        super(Type.RELATED_CONTENT);
        this.authController = authController;
    }

    @Override
    public Observable fetch(final RecommendationRequest requestData) {
        RecommendationRequest params = (RecommendationRequest) requestData;
        if (AppUtils.supportsEnhancedRecommendations()) {
            // is_out_of_home_enabled is added only when the user is out of home, so its value is
            // always "true" when present.
            if (AppUtils.isUserOutOfHome()) {
                params.setParam("is_out_of_home_enabled", Boolean.toString(AppUtils.isUserOutOfHome()));
            }
            return loadPage(params);
        }
        final SearchRequest request;
        // Both region and genre are required: region is sent as ref_id and genre as ref_types, and
        // if either is missing the fetch completes empty.
        if (params.region != null && params.genre != null) {
            request = new SearchRequest();
            request.setParam("ref_id", params.region);
            request.setParam("ref_types", params.genre);
            request.setParam("recommendation_type", params.getParam("recommendation_type"));
        } else {
            request = null;
        }
        if (request == null) {
            return Observable.empty();
        }
        final SearchRepository repository = AppManager.coreManager.getSearchRepository();
        Observable<SearchResult> result;
        // The search runs only when ref_id and the request's ref types read back non-empty;
        // otherwise the stream fails with IllegalArgumentException.
        if (!StringUtils.isTextEmpty(request.getParam("ref_id")) && !StringUtils.isTextEmpty(request.getRefTypes())) {
            result = repository.guideApi.getRelatedContent(request.getRefTypes(), request.getParam("ref_id"),
                    request.getParam("recommendation_type"), request.getParam("facets"),
                    request.getLength().intValue(), request.getParam("regions"))
                    .flatMap(new Func1<SearchResponse, Observable<SearchResult>>() {
                        @Override
                        public Observable<SearchResult> call(SearchResponse response) {
                            return repository.toSearchResults(request, response);
                        }
                    });
        } else {
            result = Observable.error(new IllegalArgumentException("Request parameters are invalid"));
        }
        return result.flatMap(new Func1<SearchResult, Observable<ContentData>>() {
            @Override
            public Observable<ContentData> call(final SearchResult searchResult) {
                // This source should not attempt to fetch subsequent pages...
                hasMore = false;
                // A null result or one without contents completes empty.
                if (searchResult != null && StringUtils.isNotEmpty(searchResult.contents)) {
                    return Observable.from(searchResult.contents);
                }
                return Observable.empty();
            }
        });
    }

    @Override
    public RecommendationRequest getRequestData() {
        // Each call returns a new, empty request.
        return new RecommendationRequest();
    }

    @Override
    public boolean isAvailable() {
        return AppUtils.supportsEnhancedRecommendations();
    }

    @Override
    public int pageLength() {
        // Returns pageSize without the parent's cap of 50, so recommendation pages here can be
        // larger.
        return pageSize;
    }

    @Override
    public Observable<RecommendationsResponse> fetchRecommendations2(RecommendationRequest params) {
        GuideAPI guideApi = AppManager.coreManager.getGuideApi();
        // The device field decides the content type: "series" in any letter case selects series,
        // and any other value, including null, selects shared_ref.
        String type = "series".equalsIgnoreCase(params.device) ? "series" : "shared_ref";
        // The type and recommendationType are combined through TextBuilders with a pipe separator.
        // The active profile id, bearer token and accumulated params go with the call.
        return guideApi.getRelatedContent(ProfileManager.getInstance().getActiveProfileId(),
                TextBuilders.newBuilderPair(type, "|").append(params.recommendationType).toString(),
                authController.getBearerToken(), params.params);
    }
}
