/*
 * Reports one prefetched url's outcome to its SeekLoader: success once the data source finishes,
 * failure when it fails.
 */
package app.seek;

import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;

/**
 * Tells a loader whether one prefetched url arrived.
 */
public class LoaderSubscriber extends BaseDataSubscriber<Void> {
    public final SeekLoader loader;
    public final String url;

    public LoaderSubscriber(SeekLoader loader, String url) {
        this.loader = loader;
        this.url = url;
    }

    @Override
    protected void onNewResultImpl(DataSource<Void> dataSource) {
        // Results that arrive before the source finishes report nothing, so a success is reported
        // only for the finished result.
        if (dataSource.isFinished()) {
            loader.onLoadResult(url, true);
        }
    }

    @Override
    protected void onFailureImpl(DataSource<Void> dataSource) {
        loader.onLoadResult(url, false);
    }
}
