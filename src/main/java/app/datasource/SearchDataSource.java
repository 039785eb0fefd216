package app.datasource;

import c0.e0.n;
import c0.p;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.ondemand.SearchRequest;

import app.content.AppUtils;
import app.content.FilterManager;
import app.paging.SearchResult;

/**
 * Base for paged content searches; subclasses supply only the type.
 */
public abstract class SearchDataSource extends ContentDataSource<SearchRequest> {

    public SearchDataSource(Type type) {
        super(type, SearchRequest.class);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public p<ContentData> fetch(final SearchRequest request) {
        // A pageSize of -1 sends no paging parameters.
        if (pageSize != -1) {
            request.setPaging(pageCount, pageSize);
        }

        // Region and timezone are added on every fetch, including later pages.
        request.setRegion(AppUtils.getUserRegions2());
        FilterManager.addTimezone(request);
        return AppManager.instance.getSearchRepository().searchContent(request)
                .e(new n<SearchResult, p<ContentData>>() {
                    @Override
                    public p<ContentData> call(SearchResult result) {
                        // Whether to fetch again comes straight from the search result.
                        hasMore = result.hasMore;
                        return p.a(result.contents);
                    }
                });
    }
}
