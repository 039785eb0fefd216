/*
 * Supplies cursors over stored recordings and a paged stream of recent TV recordings.
 * getRecordingsObservable creates a BatchCursor over TvRecordingPages on first use and keeps it.
 * Each subscription then pulls the next batch and updates hasMore from the cursor.
 * TvRecordingPages keeps one recording per series across all pages.
 */
package app.datasource;

import rx.Observable;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.rest.data.Recording;

import app.paging.cursor.BatchCursor;
import app.paging.cursor.Cursor2;
import app.paging.cursor.FilteredCursor;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Content data source for recently recorded programs
 *
 * Uses a data cursor to iterate through page-able data sets
 */
public class RecentlyRecordedDataSource extends RecordingDataSource {
    public RecentlyRecordedDataSource() {
        super(Type.RECENTLY_RECORDED);
    }

    @Override
    public Cursor2<Recording> getRecordingsCursor() {
        RecordingManager manager = RecordingManager.instance;
        long limit = pageSize;
        return manager.getRecordingDb().recordingPageByStartTime(limit);
    }

    @Override
    public Cursor2<Recording> getTvRecordingsCursor() {
        return RecordingManager.instance.queryRecordings("tv", pageSize * 2);
    }

    @Override
    public Cursor2<Recording> getMovieRecordingsCursor() {
        return RecordingManager.instance.queryRecordings("movies", pageSize);
    }

    @Override
    public Observable<ContentData> getRecordingsObservable() {
        // The cursor is built once and reused, so later calls continue where the previous batch
        // ended.
        if (getRecordingCursor() == null) {
            setRecordingCursor(new BatchCursor<Recording>(new TvRecordingPages(pageSize), pageSize));
        }
        return Observable.fromCallable((Callable<List>) () -> getRecordingCursor().next())
                .flatMap(recordings -> {
                    // Read after next(), so it reports whether another batch remains.
                    hasMore = getRecordingCursor().hasNext();
                    return RecordingManager.instance.toContentObservable(recordings);
                });
    }

    /**
     * Filters out recordings of a series that was already returned
     */
    public class TvRecordingPages extends FilteredCursor {

        /**
         * Lives as long as the cursor, so a series returned on one page is excluded from later
         * pages too.
         */
        public HashSet<String> seriesIds = new HashSet<>();

        /**
         * Uses a query for twice pageSize TV recordings as the source before filtering.
         */
        public TvRecordingPages(int pageSize) {
            super(RecordingManager.instance
                    .queryRecordings("tv", pageSize * 2), pageSize);
        }

        @Override
        public boolean accept(Object item) {
            Recording recording = (Recording) item;
            // HashSet.add returns false for a series already seen, so only the first recording of
            // each series_id passes. Recordings with a null series_id also collapse to the first
            // one.
            return seriesIds.add(recording.series_id);
        }
    }
}
