/*
 * Shows series in a poster grid. It supplies the layout, a ShowCell adapter over the inherited
 * content list, and a series data source whose page size is cut to whole rows, and it loads
 * content each time its page is selected. Its query parameter is the data source's own request,
 * which must be a fallback composite request with a search request as its fallback. Before that
 * request is returned, the search's cache time is set from the inherited isVisible flag.
 */
package com.symerex.client.connect.mobile.shows;

import app.datasource.FallbackCompositeRequest;
import app.landing.ContentAdapter;
import app.browse.shows.ShowCell;
import app.content.util.ContentUtils;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.mobile.BaseContentFragment;
import com.symerex.client.rest.MobiRestConnector;
import com.quadro.tv.platform.R;

/**
 * containing fragment for series
 */
public class ShowsFragment extends BaseContentFragment {

    @Override
    public void onPageSelected() {
        loadContent();
    }

    @Override
    public ContentDataSource<?> createDataSource() {
        ContentDataSource<?> result = ContentUtils.createDataSource(ContentDataSource.Type.SERIES);
        // With 3 columns, 100 % 3 = 1 gives 99 (33 rows); with 4 columns the size stays 100. The
        // column count must not be zero, or the modulo throws.
        int pageSize = 100;
        // Re-set the page-size so that a page is full: we must keep complete rows in the grid!
        pageSize -= (pageSize % getResources().getInteger(R.integer.poster_grid_column_count));
        result.setPageSize(pageSize);
        return result;
    }

    @Override
    public ContentAdapter createAdapter() {
        return new ShowCell(getActivity(), contentItems);
    }

    @Override
    public Object getQueryParam() {
        Object res = this.dataSource.getRequestData();
        if (!(res instanceof FallbackCompositeRequest)) throw new IllegalStateException("Expecting Composite request where we first attempt"
                + "popularity & then fallback to search");
        Object fallbackRequest = ((FallbackCompositeRequest) res).fallbackRequest;
        if (fallbackRequest instanceof SearchRequest) {
            // a forced refresh bypasses the cache of the search fallback
            String cacheTime = isVisible ? "no-cache" : MobiRestConnector.CACHE_TIME_DEFAULT;
            if (cacheTime != null) {
                ((SearchRequest) fallbackRequest).cacheTime = cacheTime;
            }
        } else {
            throw new IllegalStateException("Expecting Composite request where we first attempt"
                    + "popularity & then fallback to search");
        }
        // The same composite object is returned; only its fallback's cacheTime was changed in
        // place.
        return res;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.shows_fragment;
    }

    @Override
    public String getFilterKey() {
        return "ShowsFragment";
    }

    @Override
    public String getTitle() {
        return "Home/Shows";
    }
}
