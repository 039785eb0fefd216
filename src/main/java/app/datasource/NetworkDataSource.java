/*
 * Lists provider networks as ContentData in pages of pageSize2, 30 by default. On the first fetch
 * networkNames is empty, so a faceted provider-networks search runs. NetworkNavigatorFunc then
 * fills networkNames and loads the first page. Later fetches slice the next page out of
 * networkNames at pageCount while hasMore holds. loadNetworks fetches the details through the
 * stats tracker, sets hasMore and converts each network.
 */
package app.datasource;

import rx.Observable;
import rx.Single;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.rest.data.Navigator;
import com.symerex.client.rest.data.NetworkData;

import app.content.AppUtils;
import app.content.util.ContentUtils;
import app.paging.SearchRepository;

import java.util.ArrayList;
import java.util.List;

import rx.internal.operators.EmptyObservableHolder;

public class NetworkDataSource extends ContentDataSource<SearchRequest> {

    public List<String> networkNames = new ArrayList<>();

    public int pageSize2 = 30;

    public NetworkDataSource() {
        super(Type.NETWORK, SearchRequest.class);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public SearchRequest getRequestData() {
        SearchRequest request = new SearchRequest();
        request.addParam("facets", SearchRequest.Facet.PROVIDER_NETWORKS.value);
        return request;
    }

    @Override
    public Observable<ContentData> fetch(SearchRequest request) {
        // An empty name list marks the first fetch; once filled, the names are reused to page
        // through later fetches.
        if (networkNames.isEmpty()) {
            SearchRepository searchRepository = AppManager.instance.getSearchRepository();
            request.setRegion(AppUtils.getUserRegions2());
            // An empty parameter map fails the stream at once instead of running a search.
            Observable<List<Navigator>> navigators = request.params.isEmpty()
                    ? Observable.error(new Exception("Request parameters are invalid"))
                    : searchRepository.search(request).map(SearchRepository::getNavigators);
            return navigators
                    .flatMap(new NetworkNavigatorFunc(this));
        } else {
            if (hasMore) {
                // pageCount is used as the start index into networkNames: with 70 names, pageCount
                // 60 and pageSize2 30, the slice runs from 60 to min(70, 90) = 70.
                return loadNetworks(
                        networkNames.subList(
                                pageCount,
                                Math.min(networkNames.size(), pageCount + pageSize2)
                        )
                );
            } else {
                return Observable.empty();
            }
        }
    }

    public final Observable<ContentData> loadNetworks(List<String> ids) {
        Single single = AppManager.instance.getStatsTracker()
                .fetchNetworks(ids)
                .map(networksData -> {
                    // More pages need both a full page back and names left past this one: with 70
                    // names, pageCount 30 and 30 networks returned, 70 > 60 gives true.
                    hasMore = networksData.size() == pageSize2
                            && networkNames.size() > pageCount + pageSize2;
                    List<ContentData> contentDatas = new ArrayList<>(networksData.size());
                    for (NetworkData networkData : networksData) {
                        contentDatas.add(ContentUtils.networkToContentData(networkData));
                    }
                    return Observable.from(contentDatas);
                });
        // turn the single's emitted observable into a plain stream of items
        return Observable.merge(single.toObservable());
    }
}
