/*
 * Runs a full-text search from a SearchQuery. The query text is parsed into request parameters,
 * then paging and an optional timezone are added. The sharedGrouping flag chooses one of the
 * repository's search-details endpoints. Both endpoints feed mapDetailsToResult, and the resulting
 * page sets hasMore before its contents are emitted one by one.
 */
package app.datasource;

import rx.Observable;
import rx.functions.Func1;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.rest.MobiRestConnector;

import app.content.AppUtils;
import app.content.QueryParams;
import app.paging.SearchRepository;
import app.paging.SearchResult;
import app.subscribe.TimeUtil;
import app.track.model.StringUtils;

import java.util.HashMap;

/**
 * Full-text search for content.
 */

public class FullTextSearchSource extends ContentDataSource {

    public FullTextSearchSource() {
        super(Type.FULL_SEARCH_QUERY, SearchQuery.class);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public Observable fetch(Object requestData) {
        final SearchQuery params = (SearchQuery) requestData;
        final QueryParams query = new QueryParams();
        query.parseQuery(params.query);
        // The inherited pageCount is sent unchanged as the offset parameter; for example pageCount
        // 2 gives offset "2".
        int offset = this.pageCount;
        query.putIfValid("offset", String.valueOf(offset));
        if (AppUtils.supportsTimezoneFilter()) {
            query.putIfValid("timezone", TimeUtil.getTimezoneOffset());
        }
        Observable<SearchResult> result;
        if (params.sharedGrouping) {
            SearchRepository repository = AppManager.coreManager.getSearchRepository();
            HashMap<String, String> queryMap = query.params;
            String expire = MobiRestConnector.CACHE_TIME_DEFAULT;
            // With shared grouping, the V2 endpoint is used when the V52 API is supported and the
            // older shared-grouping endpoint otherwise; both use the default cache time.
            result = repository.mapDetailsToResult(AppUtils.supportsV52Api()
                    ? repository.guideApi.searchDetailsWithSharedGroupingV2(expire, queryMap)
                    : repository.guideApi.searchDetailsWithSharedGrouping(expire, queryMap), 0);
        } else {
            SearchRepository repository = AppManager.coreManager.getSearchRepository();
            HashMap<String, String> queryMap = query.params;
            String expire = MobiRestConnector.CACHE_TIME_DEFAULT;
            result = repository.mapDetailsToResult(repository.guideApi.searchDetails(expire, queryMap), 0);
        }
        return result.flatMap(new Func1<SearchResult, Observable<ContentData>>() {
            @Override
            public Observable<ContentData> call(SearchResult searchResult) {
                // The page's own hasMore is copied before any content is emitted, so a check of
                // hasMore after this page sees the server's answer.
                FullTextSearchSource.this.hasMore = searchResult.hasMore;
                // A page with no contents completes empty but keeps the hasMore it reported.
                if (StringUtils.isNotEmpty(searchResult.contents)) {
                    return Observable.from(searchResult.contents);
                }
                return Observable.empty();
            }
        });
    }
}
