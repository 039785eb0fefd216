package app.datasource;

import c0.e0.n;
import c0.p;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;

import app.paging.SearchRepository;
import app.paging.SearchResult;
import app.paging.SeriesIdsRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up one series by id through the search repository and returns all of its contents as a
 * single page.
 */
public class VodLookupDataSource extends ContentDataSource<String> {

    public VodLookupDataSource() {
        super(Type.VOD, String.class);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public p<ContentData> fetch(String seriesId) {
        SearchRepository searchRepository = AppManager.instance.getSearchRepository();
        List<String> seriesIds = new ArrayList<>();
        seriesIds.add(seriesId);
        SeriesIdsRequest seriesIdsRequest = new SeriesIdsRequest(seriesIds);

        return searchRepository
                .searchSeries(seriesIdsRequest)
                .e(new n<SearchResult, p<ContentData>>() {
                    @Override
                    public p<ContentData> call(SearchResult result) {
                        // Cleared on every result, so this source never asks for a second page.
                        hasMore = false;
                        if (result.contents.size() > 0) {
                            return p.a(result.contents);
                        } else {
                            // An empty result becomes a DATA_ERROR SimpleException instead of an
                            // empty list of contents.
                            return p.a(new SimpleException(ErrorType.DATA_ERROR));
                        }
                    }
                });
    }
}
