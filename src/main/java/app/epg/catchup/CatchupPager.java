package app.epg.catchup;

import android.content.Context;

import c0.c;
import c0.e0.m;
import c0.e0.n;
import c0.f0.a.y1;
import c0.p;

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

import r.m.s.d_2;
import r.m.s.p0;

import rx.internal.operators.EmptyObservableHolder;
import rx.internal.util.ScalarSynchronousObservable;
import rx.schedulers.Schedulers;

public class CatchupPager extends PagedLoader {

    public List<ChannelItem> channels;
    public final long startTime;
    public final d_2 rowAdapter;
    public final Map<String, ChannelItem> channelMap;
    public final Context context;
    public int pendingBatches;

    public Callback callback;
    public p0 selector;

    public int loadedCount = 0;

    public CatchupPager(Context context, List<ChannelItem> channels, long startTime,
                 d_2 rowAdapter,
                 ChannelItem selectedRow,
                 p0 selector,
                 Callback callback) {

        this.context = context;
        this.channels = channels;
        // Only catch-up enabled channels are kept; the map keeps list order, which batching slices
        // by index.
        this.channelMap = new LinkedHashMap<>(channels.size());
        for (ChannelItem item : channels) {
            if (item.channelData.is_catchup_enabled) {
                this.channelMap.put(item.id, item);
            }

        }
        this.startTime = startTime;
        this.rowAdapter = rowAdapter;
        int selectedIndex = findStartIndex(selectedRow.channelNumber, channels);
        // Batches hold 30 channels, e.g. a selected index of 65 gives 2 extra batches, loaded
        // together with the first.
        this.pendingBatches = selectedIndex / 30;
        this.selector = selector;
        this.callback = callback;
    }

    @Override
    public int getBatchSize() {
        return rowAdapter.a();
    }

    @Override
    public c createLoader() {
        // onNoChannels is called on every call while no channel is catch-up enabled.
        if (channelMap.isEmpty()) {
            callback.onNoChannels(); // For when there are no channels to display
            return c.d();
        }

        if (loadedCount >= channelMap.size()) {
            return c.d();
        }

        // Load the batches up to the selected channel together with the first one
        p<List<ChannelRow>> rows = loadNextBatch().b(Schedulers.io());
        // pendingBatches ends at 0, so the extra batches are loaded only by the first call.
        while (pendingBatches > 0) {
            p<List<ChannelRow>> next = loadNextBatch().b(Schedulers.io());
            rows = p.b(rows, next);
            pendingBatches--;
        }

        final ChannelComparator comparator = new ChannelComparator();
        return c.b(
                rows.e((n<List<ChannelRow>, p<ChannelRow>>) p::a)
                        .a((first, second) -> comparator.compare(first.channel, second.channel))
                        .a(c0.d0.b.a.a())
                        .b(rowItems -> {
                            // An empty result while channels remain triggers onEmptyRow and adds
                            // nothing.
                            if (StringUtils.isEmpty(rowItems) && loadedCount < channelMap.size()) {
                                callback.onEmptyRow();
                                return;
                            }
                            // New rows are appended after the rows already in the adapter.
                            final int loadedIndex = rowAdapter.a();
                            rowAdapter.a(loadedIndex, rowItems);
                            callback.onRowsAdded();

                        }));
    }

    /**
     * Adds content to its channel's list only if the channel is in this batch and the program
     * ended at or before serverNow; content is returned either way.
     */
    public static ContentData collectEnded(final Map channelGroups, ContentData content, final Long serverNow) {
        ProgramData programData = content.program;
        List contents = (List) channelGroups.get(programData.channel_id);
        if (contents != null) {
            // Only programs that have already ended are collected
            if (programData.end_time <= serverNow) {
                contents.add(content);
            }
        }
        return content;
    }

    /**
     * Expects channels sorted by number; e.g. numbers 1, 3, 7 with target 5 give index 1, a target
     * below the first gives 0, and one above all gives the last index.
     */
    public final int findStartIndex(long target, List<ChannelItem> channelItems) {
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

    public final p<List<ChannelRow>> loadNextBatch() {
        if (loadedCount >= channelMap.size()) {
            return (p<List<ChannelRow>>) (p) EmptyObservableHolder.g;
        }

        int startIndex = loadedCount;
        // E.g. 70 channels with 60 loaded gives the slice 60 to 70, 10 ids.
        int endIndex = Math.min(startIndex + 30, channelMap.size());

        List<String> ids = new ArrayList<>(channelMap.keySet()).subList(startIndex, endIndex);
        // loadedCount moves forward as soon as ids are taken, before any programs load.
        loadedCount += ids.size();

        Map<String, List<ContentData>> groups = new LinkedHashMap<>(ids.size());
        for (String id: ids) {
            // Each id gets a list up front, so a channel with no ended programs still yields a
            // row.
            groups.put(id,new LinkedList());
        }

        final CatchupProgramSource sourceEpg = new CatchupProgramSource();
        final long startTimeFinal = startTime;
        p<ContentData> catchupPrograms = p.a((m<p<ContentData>>) () -> sourceEpg.getCatchupPrograms(ids, startTimeFinal));
        p<Long> now = p.a(
                (m<p<Long>>) () -> {
                    // Server time is read when the stream is subscribed, not when the batch is
                    // built.
                    return new ScalarSynchronousObservable<Long>(TimeUtil.serverNowSeconds());
                }
        );
        final ContentCollector contentCollector = new ContentCollector(groups);
        // Pair every program with the latest server time
        y1 withServerTime = new y1<>(now, contentCollector);
        p catchupContent = p.b(new c0.f0.a.r_2(catchupPrograms.f_3, withServerTime));

        return c.b(catchupContent)
                .a(p.a(groups.entrySet()))
                .h(entry -> {
                    d_2 rowAdapter2 = new d_2(this.selector);
                    rowAdapter2.a(0, entry.getValue());
                    ChannelItem channelItem = channelMap.get(entry.getKey());
                    CatchupDataLoader dataLoader = new CatchupDataLoader(context, channelItem.id, rowAdapter2, sourceEpg, startTime);
                    // A channel with no ended programs starts its own loader; its errors are only
                    // logged.
                    if (rowAdapter2.a() == 0) {
                        dataLoader.createLoader().b(Schedulers.io()).a(
                            () -> {},
                            error -> {
                                RemoteLogHub.getInstance().log("c0", EventConstants.LogLevel.ERROR,
                                        "Failed to load batch with error: " + error, new Object[0]);
                            }
                        );
                    }
                    // The channel number is narrowed to int as the row id.
                    return new ChannelRow(channelItem, (int) channelItem.channelNumber, dataLoader);
                })
                .f();
    }

    public interface Callback {

        void onNoChannels();

        void onEmptyRow();

        void onRowsAdded();
    }
}
