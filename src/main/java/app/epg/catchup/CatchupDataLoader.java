package app.epg.catchup;

import android.content.Context;
import android.os.Build;

import rx.Completable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.Observable;

import app.browse.paging.BrowseListAdapter;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.leanback.widget.ArrayObjectAdapter;

/**
 * Loads a channel's past programs in 12-hour batches, going back up to seven days.
 */
public final class CatchupDataLoader extends BrowseListAdapter {

    public final Context context;

    /**
     * Channel this adapter is used for.
     */
    public final String channelId;

    /**
     * Source of the catchup programs.
     */
    public final CatchupProgramSource watching;

    /**
     * Time from which the next batch is fetched; moves back 12 hours per batch.
     */
    public long fetchCursor;

    /**
     * Current time.
     */
    public long currentTime;

    /**
     * A fetch is triggered within this many rows of the end of the table.
     */
    private static final int trigger = 12;

    /**
     * Constructor.
     */
    public CatchupDataLoader(Context c,
                             String id,
                             ArrayObjectAdapter rowsAdapter,
                             CatchupProgramSource source,
                             long currentTimeSec) {
        super(rowsAdapter);
        context = c;
        channelId = id;
        watching = source;
        currentTime = currentTimeSec;
    }

    @Override
    public boolean isNearEnd(Integer row) {
        // A negative row always counts as near the end. With a batch size of 20, rows 8 and later
        // count; with 12 or fewer, every row does.
        return row < 0 || row >= (getBatchSize() - trigger);
    }

    @Override
    public Completable createLoader() {
        // A fetchCursor of 0 means nothing has been fetched; the first batch then starts 12 hours
        // before currentTime.
        boolean isStart = fetchCursor == 0;
        // Loading goes back at most 7 days (604800 s). Cursors now−12 h through now−168 h pass, 14
        // batches; now−180 h ends loading.
        if (isStart || (fetchCursor >= currentTime - 604800L)) {
            return Completable.defer((Func0<Completable>) () -> {
                if (fetchCursor == 0L) {
                    fetchCursor = currentTime - 43200L;
                }
                // prefetch the next set for catchup data.
                if (getBatchSize() > 0) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        Completable.fromAction(this::ensurePlaceholder)
                                .subscribeOn(AndroidSchedulers.mainThread()).subscribe();
                    }
                }

                List result = new ArrayList<>();
                List channelIds = Collections.singletonList(channelId);
                // The request uses the cursor value from loader creation, since the batch callback
                // moves the field back.
                long cursor = fetchCursor;
                Observable loaded = Observable.defer((Func0) ((Func0<Observable>) () -> watching.getCatchupPrograms(channelIds, cursor)))
                        .toList()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext((Action1<List>) r -> {
                            // The cursor steps back 12 hours only when a batch arrives, and its
                            // rows are appended after the existing ones.
                            fetchCursor -= 43200L;
                            adapter.addAll(getBatchSize(), r);
                            result.addAll(r);
                        })
                        .doAfterTerminate(() -> {
                            cancel();
                            if (StringUtils.isEmpty(result)) {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                    adapter.remove(placeholder);
                                }
                            }
                            // keep loading while nothing or only a few rows have been loaded.
                            if (result.isEmpty() || getBatchSize() < 5) {
                                maybeLoadNext(getBatchSize() - 1);
                            }
                            result.clear();
                        });
                return Completable.fromObservable(loaded);
            });
        }

        // past the oldest catchup time: nothing more to fetch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return Completable.fromAction(this::removePlaceholder).subscribeOn(AndroidSchedulers.mainThread());
        }
        return Completable.complete();
    }
}
