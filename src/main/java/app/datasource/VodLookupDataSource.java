/*
 * Looks up one series by id. fetch wraps the id in a one-element SeriesIdsRequest, asks the search
 * repository for series details and emits each content item of the result. There is only ever one
 * page.
 */
package app.datasource;

import rx.functions.Func1;
import rx.Observable;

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

public class VodLookupDataSource extends ContentDataSource<String> {

    public VodLookupDataSource() {
        super(Type.VOD, String.class);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public Observable<ContentData> fetch(String seriesId) {
        SearchRepository searchRepository = AppManager.instance.getSearchRepository();
        List<String> seriesIds = new ArrayList<>();
        seriesIds.add(seriesId);
        SeriesIdsRequest seriesIdsRequest = new SeriesIdsRequest(seriesIds);

        return searchRepository
                .fetchSeriesDetails(seriesIdsRequest)
                .flatMap(new Func1<SearchResult, Observable<ContentData>>() {
                    @Override
                    public Observable<ContentData> call(SearchResult result) {
                        // hasMore is cleared before the empty check, so it is false after a failed
                        // lookup too.
                        hasMore = false;
                        // An empty result becomes a DATA_ERROR SimpleException, so subscribers see
                        // a failure rather than a stream that completes with no items.
                        if (result.contents.size() > 0) {
                            return Observable.from(result.contents);
                        } else {
                            return Observable.error(new SimpleException(ErrorType.DATA_ERROR));
                        }
                    }
                });
    }
}
