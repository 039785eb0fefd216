/*
 * Base for searches that page through the search repository. fetch adds paging, the user regions
 * and a timezone to the given SearchRequest, then runs searchContent. It copies the result's
 * hasMore into the inherited flag and emits each content item. Subclasses supply the type.
 */
package app.datasource;

import rx.functions.Func1;
import rx.Observable;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.ondemand.SearchRequest;

import app.content.AppUtils;
import app.content.FilterManager;
import app.paging.SearchResult;

public abstract class SearchDataSource extends ContentDataSource<SearchRequest> {

    public SearchDataSource(Type type) {
        super(type, SearchRequest.class);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public Observable<ContentData> fetch(final SearchRequest request) {
        // A pageSize of -1 skips setPaging, leaving the request's paging parameters as they are.
        if (pageSize != -1) {
            request.setPaging(pageCount, pageSize);
        }

        // These calls change the caller's request object in place before it is sent.
        request.setRegion(AppUtils.getUserRegions2());
        FilterManager.addTimezone(request);
        return AppManager.instance.getSearchRepository().searchContent(request)
                .flatMap(new Func1<SearchResult, Observable<ContentData>>() {
                    @Override
                    public Observable<ContentData> call(SearchResult result) {
                        hasMore = result.hasMore;
                        return Observable.from(result.contents);
                    }
                });
    }
}
