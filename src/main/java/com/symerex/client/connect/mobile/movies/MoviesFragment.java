/*
 * Sets up a movie poster grid. The data source is the MOVIE type from ContentUtils, with a page
 * size rounded down to a whole number of grid rows. The query parameter must be a
 * FallbackCompositeRequest whose fallback is a SearchRequest. The fallback gets its cache time set
 * from visibility, and the whole composite is returned.
 */
package com.symerex.client.connect.mobile.movies;

import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.mobile.BaseContentFragment;
import com.symerex.client.rest.MobiRestConnector;
import com.quadro.tv.platform.R;

import app.content.util.ContentUtils;

import app.datasource.FallbackCompositeRequest;
import app.landing.ContentAdapter;
import app.tv.client.platform.ui.movie.MovieCellAdapter;

/**
 * Displays list of movies
 */
public class MoviesFragment extends BaseContentFragment {

    @Override
    public ContentDataSource<?> createDataSource() {
        ContentDataSource<?> ds = ContentUtils.createDataSource(ContentDataSource.Type.MOVIE);
        int pageSize = 100;
        int columnsCount = getResources().getInteger(R.integer.poster_grid_column_count);
        // Rounds 100 down to a multiple of the column count so pages fill complete rows, e.g. 6
        // columns gives 100 - 4 = 96. A column count of zero would throw ArithmeticException.
        pageSize -= (pageSize % columnsCount);
        ds.setPageSize(pageSize);
        return ds;
    }

    @Override
    public Object getQueryParam() {

        SearchRequest query = null;
        Object requestData = dataSource.getRequestData();
        if (requestData instanceof FallbackCompositeRequest) {
            FallbackCompositeRequest fallbackCompositeRequest = (FallbackCompositeRequest) requestData;
            Object fallbackRequest = fallbackCompositeRequest.fallbackRequest;
            if (fallbackRequest instanceof SearchRequest) {
                query = (SearchRequest) fallbackRequest;
                // A visible fragment asks for "no-cache"; otherwise the connector's default cache
                // time is used, and a null default leaves the existing cacheTime untouched.
                String cacheCtrl = isVisible ? "no-cache" : MobiRestConnector.CACHE_TIME_DEFAULT;
                if (cacheCtrl != null) {
                    query.cacheTime = cacheCtrl;
                }
            }
        }

        // Reached when the request data is not a composite, or its fallback is not a
        // SearchRequest.
        if (query == null) {
            throw new IllegalStateException("Expecting Composite request where we first attempt"
                    + "popularity & then fallback to search");
        }
        // Returns the composite itself, not the extracted query; the query's cache time was
        // changed in place.
        return requestData;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.movies_fragment;
    }


    @Override
    public void onPageSelected() {
        onPageUnselected();
    }

    @Override
    public ContentAdapter createAdapter() {
        return new MovieCellAdapter(getActivity(), contentItems);
    }

    @Override
    public String getFilterKey() {
        return MoviesFragment.class.getSimpleName();
    }

    @Override
    public String getTitle() {
        return "Home/Movies";
    }


}
