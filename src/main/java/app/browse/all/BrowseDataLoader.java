package app.browse.all;

import c0.c;
import c0.d0.b.a;
import c0.e0.b;
import c0.e0.m;
import c0.p;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;

import app.browse.paging.PageCallbacks;
import app.content.PagedLoader;

import java.util.List;

import r.m.s.d0;
import r.m.s.d_2;
import r.m.s.o0;

import rx.schedulers.Schedulers;

/**
 * Handles the paging of data when calling
 * {@link ContentDataSource#request(Object)}.
 */
public class BrowseDataLoader extends PagedLoader {
    /**
     * items is the owning fragment's contentItems, and rowAdapter is its row adapter. Both are
     * appended to here.
     */
    public ContentDataSource<?> contentSource;
    public Object contentKey;
    public List<ContentData> items;
    public d_2 rowAdapter;
    public o0 dataAdapter;
    public PageCallbacks pageCallbacks;

    public BrowseDataLoader(ContentDataSource ds, Object ck, d_2 ra, PageCallbacks pc, List<ContentData> i, o0 da) {
        contentSource = ds;
        contentKey = ck;
        rowAdapter = ra;
        pageCallbacks = pc;
        items = i;
        dataAdapter = da;
    }

    /**
     * Example: with columnCount 8 and 100 items, loading starts at index 60 or above, and also for
     * any negative index.
     */
    @Override
    public boolean isNearEnd(Integer index) {
        // Load next set of items once the user reaches 5 rows from the last index
        return index < 0 || index >= items.size() - BrowseBaseFragment.columnCount * 5;
    }

    @Override
    public c createLoader() {
        // With no source, or no more pages, the loader completes without doing anything.
        if (contentSource != null) {
            return c.a((m<c>) () -> {
                if (contentSource.hasMore()) {
                    c.e(() -> pageCallbacks.onShow()).b(a.a()).b();
                    p loadObservable = contentSource.request(contentKey)
                            .f().b(Schedulers.io())
                            .a(a.a())
                            .b((b<List<ContentData>>) contentSources -> {
                                // Because items is the fragment's list, the new results become
                                // visible to the fragment's indexOf lookups.
                                items.addAll(contentSources);

                                int columnCount = BrowseBaseFragment.columnCount;
                                int toIndex = items.size();
                                // Rows are built from fromIndex onward over the whole items list,
                                // so items held back from a partial row on an earlier page land in
                                // the next row.
                                int fromIndex = rowAdapter.a();

                                // Add any potential rows when the next set of results can't fill one or more full rows
                                // If there are more results, then we want to wait until we have a full set before adding
                                // the next row, so include the next row only when we've loaded everything.
                                final int rowCount =
                                        ((contentSource.hasMore() ? toIndex : toIndex + (columnCount - 1)) / columnCount);

                                for (int i = fromIndex; i < rowCount; i++) {
                                    r.m.s.d_2 data = new r.m.s.d_2(dataAdapter);
                                    int indexStart = (i * columnCount);
                                    data.a(0, items.subList(indexStart, Math.min(toIndex, indexStart + columnCount)));
                                    d0 row = new d0(data);
                                    rowAdapter.a(i, row);
                                }

                                // notifyLoadingDone, chained after this load, calls onHide again.
                                c.e(() -> pageCallbacks.onHide())
                                        .b(a.a()).b();
                            });
                    return c.b(loadObservable).c(this::notifyLoadingDone);
                }
                return c.d();
            });
        }
        return c.d();
    }

    public final void notifyLoadingDone() {
        c.e(() -> pageCallbacks.onHide())
                .b(a.a()).b();
    }

    /**
     * The batch size is the total number of items loaded so far, not one page.
     */
    @Override
    public int getBatchSize() { return items.size(); }
}
