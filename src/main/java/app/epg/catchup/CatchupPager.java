/*
 * Loads catch-up channel rows in batches of 30 channels. Each batch fetches programs for its
 * channels, keeps only programs that have already ended, and builds one ChannelRow per channel.
 * createLoader merges every batch needed to reach the selected channel, sorts the rows and appends
 * them to rowAdapter on the main thread. loadedCount is the shared cursor into the catch-up
 * channel ids, and it is advanced as soon as a batch is built, before any network work runs.
 */
package app.epg.catchup;

import android.content.Context;

import rx.Completable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.internal.operators.OperatorWithLatestFrom;
import rx.Observable;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.rest.data.ProgramData;

import app.analytics.RemoteLogHub;
import app.content.PagedLoader;
import d.a.a.a.b.epg.ChannelComparator;
import d.a.a.a.b.epg.ChannelItem;
import app.subscribe.TimeUtil;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.PresenterSelector;

import rx.internal.operators.EmptyObservableHolder;
import rx.internal.util.ScalarSynchronousObservable;
import rx.schedulers.Schedulers;

public class CatchupPager extends PagedLoader {

    /**
     * The full channel list, including channels without catch-up; it is used only to find the
     * start index of the selected channel.
     */
    public List<ChannelItem> channels;
    public final long startTime;
    public final ArrayObjectAdapter rowAdapter;
    /**
     * Holds only catch-up-enabled channels, keyed by id in list order; batches slice its key
     * order.
     */
    public final Map<String, ChannelItem> channelMap;
    public final Context context;
    /**
     * Counts extra batches to load with the first one, so the selected channel is loaded on the
     * first call; createLoader brings it down to 0.
     */
    public int pendingBatches;

    public Callback callback;
    public PresenterSelector selector;

    /**
     * Number of channelMap entries already handed to a batch, which is also the start offset of
     * the next batch.
     */
    public int loadedCount = 0;

    public CatchupPager(Context context, List<ChannelItem> channels, long startTime,
                 ArrayObjectAdapter rowAdapter,
                 ChannelItem selectedRow,
                 PresenterSelector selector,
                 Callback callback) {

        this.context = context;
        this.channels = channels;
        this.channelMap = new LinkedHashMap<>(channels.size());
        for (ChannelItem item : channels) {
            if (item.channelData.is_catchup_enabled) {
                this.channelMap.put(item.id, item);
            }

        }
        this.startTime = startTime;
        this.rowAdapter = rowAdapter;
        int selectedIndex = findStartIndex(selectedRow.channelNumber, channels);
        // For example, selected index 65 gives 2 extra batches, so the first call covers indexes 0
        // to 89. If the list is empty, findStartIndex gives -1, and -1 / 30 is 0 in Java.
        this.pendingBatches = selectedIndex / 30;
        this.selector = selector;
        this.callback = callback;
    }

    @Override
    public int getBatchSize() {
        // Reports the number of rows already added to rowAdapter.
        return rowAdapter.size();
    }

    @Override
    public Completable createLoader() {
        if (channelMap.isEmpty()) {
            callback.onNoChannels(); // For when there are no channels to display
            return Completable.complete();
        }

        // Once every catch-up channel has been handed to a batch, there is nothing left to load.
        if (loadedCount >= channelMap.size()) {
            return Completable.complete();
        }

        // Load the batches up to the selected channel together with the first one
        Observable<List<ChannelRow>> rows = loadNextBatch().subscribeOn(Schedulers.io());
        // Each call moves loadedCount forward right away. With 75 catch-up channels and 2 pending
        // batches, the calls cover 0-30, 30-60 and 60-75, and loadedCount ends at 75.
        while (pendingBatches > 0) {
            Observable<List<ChannelRow>> next = loadNextBatch().subscribeOn(Schedulers.io());
            rows = Observable.merge(rows, next);
            pendingBatches--;
        }

        final ChannelComparator comparator = new ChannelComparator();
        // The merged batches arrive in no fixed order, so all rows are collected and sorted by
        // channel before one append on the main thread.
        return Completable.fromObservable(
                rows.flatMap((Func1<List<ChannelRow>, Observable<ChannelRow>>) Observable::from)
                        .toSortedList((first, second) -> comparator.compare(first.channel, second.channel))
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnNext(rowItems -> {
                            // loadedCount has already moved past this call's batches, so an empty
                            // result reports onEmptyRow only while more channels remain, and no
                            // rows are added.
                            if (StringUtils.isEmpty(rowItems) && loadedCount < channelMap.size()) {
                                callback.onEmptyRow();
                                return;
                            }
                            final int loadedIndex = rowAdapter.size();
                            // New rows go after the rows already present.
                            rowAdapter.addAll(loadedIndex, rowItems);
                            callback.onRowsAdded();

                        }));
    }

    public static ContentData collectEnded(final Map channelGroups, ContentData content, final Long serverNow) {
        ProgramData programData = content.program;
        // Programs whose channel is not a key in this batch's map get no list and are dropped.
        List contents = (List) channelGroups.get(programData.channel_id);
        if (contents != null) {
            // Only programs that have already ended are collected
            if (programData.end_time <= serverNow) {
                contents.add(content);
            }
        }
        return content;
    }

    public final int findStartIndex(long target, List<ChannelItem> channelItems) {
        // Assumes the list is sorted by channel number. For numbers [1, 5, 9], target 5 gives 1,
        // target 6 gives 1 (the channel just before), target 0 gives 0, and target 20 gives the
        // last index 2.
        for (int i = 0; i < channelItems.size(); i++) {
            long number = channelItems.get(i).channelNumber;
            if (number == target) {
                return i;
            } else if (number > target) {
                return Math.max(0, i - 1);
            }
        }

        return channelItems.size() - 1;
    }

    public final Observable<List<ChannelRow>> loadNextBatch() {
        if (loadedCount >= channelMap.size()) {
            return Observable.empty();
        }

        int startIndex = loadedCount;
        // With 75 catch-up channels and loadedCount 60, this batch covers 60 to 75: 15 ids, and
        // loadedCount becomes 75.
        int endIndex = Math.min(startIndex + 30, channelMap.size());

        List<String> ids = new ArrayList<>(channelMap.keySet()).subList(startIndex, endIndex);
        loadedCount += ids.size();

        // Each id starts with an empty list in batch order, and ContentCollector fills it with
        // ended programs.
        Map<String, List<ContentData>> groups = new LinkedHashMap<>(ids.size());
        for (String id: ids) {
            groups.put(id,new LinkedList());
        }

        final CatchupProgramSource sourceEpg = new CatchupProgramSource();
        final long startTimeFinal = startTime;
        // Deferred so that both the program request and the server-time read happen at
        // subscription, on the scheduler the caller picks.
        Observable<ContentData> catchupPrograms = Observable.defer((Func0<Observable<ContentData>>) () -> sourceEpg.getCatchupPrograms(ids, startTimeFinal));
        Observable<Long> now = Observable.defer(
                (Func0<Observable<Long>>) () -> {
                    return ScalarSynchronousObservable.<Long>create(TimeUtil.serverNowSeconds());
                }
        );
        final ContentCollector contentCollector = new ContentCollector(groups);
        // Pair every program with the latest server time
        OperatorWithLatestFrom withServerTime = new OperatorWithLatestFrom<>(now, contentCollector);
        // Each program is combined with the latest server time through ContentCollector, which
        // adds ended programs to groups as a side effect.
        Observable catchupContent = catchupPrograms.lift(withServerTime);

        // The program stream is used only to wait for completion; rows are then built from the
        // filled groups in id order.
        return Completable.fromObservable(catchupContent)
                .andThen(Observable.from(groups.entrySet()))
                .map(entry -> {
                    ArrayObjectAdapter rowAdapter2 = new ArrayObjectAdapter(this.selector);
                    rowAdapter2.addAll(0, entry.getValue());
                    ChannelItem channelItem = channelMap.get(entry.getKey());
                    CatchupDataLoader dataLoader = new CatchupDataLoader(context, channelItem.id, rowAdapter2, sourceEpg, startTime);
                    // A channel with no ended programs in this batch starts its own loader in the
                    // background, and any failure is only logged.
                    if (rowAdapter2.size() == 0) {
                        dataLoader.createLoader().subscribeOn(Schedulers.io()).subscribe(
                            () -> {},
                            error -> {
                                RemoteLogHub.getInstance().log("c0", EventConstants.LogLevel.ERROR,
                                        "Failed to load batch with error: " + error, new Object[0]);
                            }
                        );
                    }
                    // The row id is the channel number truncated to int.
                    return new ChannelRow(channelItem, (int) channelItem.channelNumber, dataLoader);
                })
                .toList();
    }

    /**
     * onNoChannels is called on the thread that calls createLoader; onEmptyRow and onRowsAdded are
     * called on the main thread.
     */
    public interface Callback {

        void onNoChannels();

        void onEmptyRow();

        void onRowsAdded();
    }
}
