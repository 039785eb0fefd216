/*
 * Runs a paged content search for a caller-supplied SearchRequest and emits the page's items,
 * keeping hasMore in step with the repository's answer. The request object is changed in place: a
 * timezone and the paging window are added before each search.
 */
package app.datasource;

import rx.Observable;
import rx.functions.Func1;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.ondemand.SearchRequest;

import app.content.FilterManager;
import app.paging.SearchResult;
import app.track.model.StringUtils;

/**
 * Fetches a series of search results based on the {@link SearchRequest} data.
 */

public class SearchResultSource extends ContentDataSource {

    public SearchResultSource() {
        super(Type.SEARCH_RESULT, SearchRequest.class);
        // Default page size of 25 items, passed to setPaging unless changed later.
        pageSize = 25;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public Observable fetch(Object requestData) {
        final SearchRequest request = (SearchRequest) requestData;

        FilterManager.addTimezone(request);
        // The current pageCount and pageSize are written into the request on every fetch,
        // overwriting any paging it already had.
        request.setPaging(pageCount, pageSize);
        return AppManager.coreManager.getSearchRepository().searchContent(request).flatMap(new Func1<SearchResult, Observable<ContentData>>() {
            @Override
            public Observable<ContentData> call(SearchResult searchResult) {
                // Check that the fetched response contains at least one item to fulfill the page.
                hasMore = searchResult.hasMore;
                // An empty page forces hasMore to false even when the result claimed more, so
                // hasMore is false after any empty page.
                if (StringUtils.isEmpty(searchResult.contents)) {
                    hasMore = false;
                    return Observable.empty();
                }
                return Observable.from(searchResult.contents);
            }
        });
    }
}
