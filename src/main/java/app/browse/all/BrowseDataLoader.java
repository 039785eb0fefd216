/*
 * Loads each further page from the same data source and key, appends the results to the shared
 * item list, and adds the rows that the new total can fill to the shared row adapter. It relies on
 * BrowseBaseFragment.columnCount already being set by the first page. PageCallbacks.onShow and
 * onHide are posted to the main thread around each load.
 */
package app.browse.all;

import rx.Completable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.Observable;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;

import app.browse.paging.PageCallbacks;
import app.content.PagedLoader;

import java.util.List;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;

import rx.schedulers.Schedulers;

/**
 * Handles the paging of data when calling
 * {@link ContentDataSource#request(Object)}.
 */
public class BrowseDataLoader extends PagedLoader {
    public ContentDataSource<?> contentSource;
    public Object contentKey;
    public List<ContentData> items;
    public ArrayObjectAdapter rowAdapter;
    public Presenter dataAdapter;
    public PageCallbacks pageCallbacks;

    public BrowseDataLoader(ContentDataSource ds, Object ck, ArrayObjectAdapter ra, PageCallbacks pc, List<ContentData> i, Presenter da) {
        contentSource = ds;
        contentKey = ck;
        rowAdapter = ra;
        pageCallbacks = pc;
        items = i;
        dataAdapter = da;
    }

    /**
     * Example: 100 items in 6 columns is near the end from index 70 (100 - 30) on; any negative
     * index counts as near the end.
     */
    @Override
    public boolean isNearEnd(Integer index) {
        // Load next set of items once the user reaches 5 rows from the last index
        return index < 0 || index >= items.size() - BrowseBaseFragment.columnCount * 5;
    }

    /**
     * defer checks hasMore at subscription time rather than when the loader is built, so a
     * finished source yields an empty Completable.
     */
    @Override
    public Completable createLoader() {
        if (contentSource != null) {
            return Completable.defer((Func0<Completable>) () -> {
                if (contentSource.hasMore()) {
                    Completable.fromAction(() -> pageCallbacks.onShow()).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
                    Observable loadObservable = contentSource.request(contentKey)
                            .toList().subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext((Action1<List<ContentData>>) contentSources -> {
                                // Rows already in rowAdapter fix fromIndex, so building starts at
                                // the first row not yet shown, including any partial row the
                                // previous page held back.
                                items.addAll(contentSources);

                                int columnCount = BrowseBaseFragment.columnCount;
                                int toIndex = items.size();
                                int fromIndex = rowAdapter.size();

                                // Add any potential rows when the next set of results can't fill one or more full rows
                                // If there are more results, then we want to wait until we have a full set before adding
                                // the next row, so include the next row only when we've loaded everything.
                                final int rowCount =
                                        ((contentSource.hasMore() ? toIndex : toIndex + (columnCount - 1)) / columnCount);

                                for (int i = fromIndex; i < rowCount; i++) {
                                    ArrayObjectAdapter data = new ArrayObjectAdapter(dataAdapter);
                                    int indexStart = (i * columnCount);
                                    data.addAll(0, items.subList(indexStart, Math.min(toIndex, indexStart + columnCount)));
                                    ListRow row = new ListRow(data);
                                    rowAdapter.add(i, row);
                                }

                                Completable.fromAction(() -> pageCallbacks.onHide())
                                        .subscribeOn(AndroidSchedulers.mainThread()).subscribe();
                            });
                    // Only completion or error of the load matters here; onHide is posted again
                    // when the load terminates, including when it fails.
                    return Completable.fromObservable(loadObservable).doOnTerminate(this::notifyLoadingDone);
                }
                return Completable.complete();
            });
        }
        return Completable.complete();
    }

    public final void notifyLoadingDone() {
        Completable.fromAction(() -> pageCallbacks.onHide())
                .subscribeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    @Override
    public int getBatchSize() { return items.size(); }
}
