/*
 * Fetches recommendations for the active profile and maps them to content through
 * ProfileRecommendationMapper. fetch defers its work to subscription time and fills in the
 * request's profile id. It then uses loadPage when enhanced recommendations are supported, and
 * otherwise falls back to the guide API's recommendation call through the search repository.
 * fetchRecommendations2 calls the guide services endpoint with the request's filter params and a
 * bearer token from the injected AuthController.
 */
package app.datasource;

import rx.functions.Func0;
import rx.Observable;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.rest.data.RecommendationsResponse;

import app.content.AppUtils;
import app.di.AppComponent;
import app.paging.SearchRepository;
import app.paging.SearchResult;
import app.track.model.StringUtils;

import rx.internal.operators.EmptyObservableHolder;

/**
 * Content data source for the profile-based recommendations
 */
public class ProfileRecommendationDataSource extends RecommendationDataSource {
    @Override
    public boolean isAvailable() { return true; }

    // Provides the bearer token for recommendation requests
    public final AuthController authController;

    public ProfileRecommendationDataSource(AuthController authController) {
        super(Type.PROFILE_RECOMMENDATION);
        this.authController = authController;
    }

    @Override
    public Observable fetch(RecommendationRequest request) {
        RecommendationRequest recRequest = (RecommendationRequest) request;
        // Deferring means pageSize and the active profile are read on each subscription, not when
        // fetch is called.
        return Observable.defer((Func0) () -> {
            // A pageSize of 0 ends paging with an empty stream.
            if (pageSize == 0) {
                // won't be any more data
                hasMore = false;
                return Observable.empty();
            }

            // Writes into the caller's request object, so the profile id travels with it into
            // loadPage.
            recRequest.profileId = ProfileManager.getInstance().getActiveProfileId();

            if (AppUtils.supportsEnhancedRecommendations()) {
                return loadPage(recRequest);
            } else {
                // fall back to the search API
                SearchRequest searchRequest = new SearchRequest();
                searchRequest.profileId = recRequest.profileId;
                // Only the profile id and recommendation_type are copied from the recommendation
                // request into the new search request.
                searchRequest.putParam("recommendation_type",
                                recRequest.getParam("recommendation_type"));

                SearchRepository searchRepository = AppManager.coreManager.getSearchRepository();
                return searchRepository.guideApi.getRecommendations(searchRequest.profileId,
                        searchRepository.authController.getAccessToken(),
                        searchRequest.getParam("recommendation_type"), searchRequest.getParam("facets"),
                        searchRequest.getOffset(), searchRequest.getLength(), searchRequest.getParam("regions"))
                        .flatMap(response -> (Observable<SearchResult>) searchRepository.toSearchResults(searchRequest, response))
                        .flatMap(result -> {
                            // hasMore comes from the converted SearchResult, and a result with no
                            // contents emits nothing.
                            hasMore = result.hasMore;
                            if (StringUtils.hasItems(result.contents)) {
                                return Observable.from(result.contents);
                            }
                            return Observable.empty();
                        });
            }
        }).map(ProfileRecommendationMapper.INSTANCE);
    }

    @Override
    public Observable<RecommendationsResponse> fetchRecommendations2(final RecommendationRequest recRequest) {
        return Observable.defer((Func0<Observable<RecommendationsResponse>>) () ->
        {
            // Read inside defer, so each subscription uses the token that is current at that time.
            final String bearerToken = authController.getBearerToken();
            // Requires AppManager.appComponent to be a RestClientComponent; otherwise the cast
            // throws ClassCastException on subscribe.
            return ((AppComponent.RestClientComponent) AppManager.appComponent).guideServicesProvider.get()
                    .getRecommendationsWithFilters(recRequest.profileId, bearerToken, recRequest.params);
        });
    }
}
