/*
 * Loads the program-guide channel lineup and the programs it shows. For every id in regionIds,
 * channels come from a server search and from a local greenDAO channel table, and mergeChannels
 * combines them into one sorted list. Each region's channel order also shapes a batch grid in
 * BatchManager. onViewportChanged marks the grid cells on screen as hits, and startBatchLoading
 * queues batches with hits first and interleaves the regions on BatchLoader's executor. Program
 * lookups read the database first and fall back to the guide API, with placeholder programs
 * filling any gaps. setChannels rebuilds channelList and channelMap under lock, and loaded batches
 * reach the diff listener on the main thread.
 */
package d.a.a.a.b.epg;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import app.track.model.StringUtils;
import app.settings.AppConfigOverrides;
import app.analytics.RemoteLogHub;
import app.offers.ContentOfferChecker;
import app.content.AppUtils;
import app.subscribe.TimeUtil;
import app.content.util.ContentUtils;

import com.symerex.client.connect.core.epg.EpgBatchDao;
import com.symerex.client.connect.core.epg.GDChannelDataDao;
import com.symerex.client.connect.core.epg.GDProgramDataDao;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.data.ChannelData;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.ProgramResponse;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.rest.data.SearchHitDetails;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kotlin.collections.EmptyList;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

import rx.Completable;
import rx.Observable;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Serves as the ChannelLoader for guide screens and as the callback of its own BatchLoader, which
 * is built with this instance. Finished batches therefore come back through onAdditionalPrograms.
 */
public class EpgManager implements ChannelLoader, BatchLoader.BatchCallback {
    public static final String TAG = "e1";
    public final Context context;
    public GuideAPI guideApi;
    /**
     * The last viewport accepted by onViewportChanged. It is null until the first call, and each
     * new viewport is compared with it so that an unchanged one causes no work.
     */
    public ViewportInfo viewport;
    /**
     * Set by subscribeForPrograms2 and cleared by unsubscribe. onAdditionalPrograms casts it to
     * ViewportChannelLoader.DiffSubscriber when it delivers programs.
     */
    public ChannelLoader.DiffLoadListener listener;
    /**
     * Declared as Callbacks but created as EpgDaoImpl. Every method here casts it back to
     * EpgDaoImpl to reach the DAOs. It stays null when the constructor received a null context.
     */
    public Callbacks database;
    /**
     * The subscription of the latest region channel load. loadChannels treats a live subscription
     * as a load in progress and hands callers channelsSubject instead of starting another load.
     */
    public Subscription channelSubscription;
    /**
     * Created only when a context is given. pauseLoader, resumeLoader, startBatchLoading and
     * cancelLoader check it for null.
     */
    public BatchLoader batchLoader;
    /**
     * Width of the current ChannelNumber column.
     */
    public int channelNumberWidth = 3;
    /**
     * Guards the rebuild of channelList, channelMap and channelNumberWidth in setChannels, and the
     * lookups in getChannelById, getChannelByNumber and getMaxDigits.
     */
    public final Object lock = new Object();
    /**
     * Keeps the order the lineup arrived in, including repeated ids. channelMap holds one entry
     * per id, so for a duplicate id the later item wins in the map while both stay in this list.
     */
    public final List<ChannelItem> channelList = new ArrayList<>();
    public final Map<String, ChannelItem> channelMap = new HashMap<>();
    /**
     * Regions whose channels are fetched and whose batches are queued. The constructor seeds it
     * with "national", and loadRegionChannels appends the profile region or trims the list back to
     * national.
     */
    public final List<String> regionIds = new ArrayList();
    /**
     * Emits the merged list of one load and then completes. loadRegionChannels swaps in a new
     * subject after each emission, so each subscriber sees one result.
     */
    public PublishSubject<List<ChannelItem>> channelsSubject = PublishSubject.create();
    /**
     * Set to true once initEpgDataLoader gets past its context check.
     */
    public boolean epgLoadStarted = false;
    /**
     * Read once from the debug-log override. It gates the extra log lines, including the timing
     * logs in the program lookups.
     */
    public boolean verboseLogging;
    /**
     * Reducer for the per-region lists. It concatenates both sides and sorts them with
     * ChannelComparator, and it removes nothing. Because reduce feeds each result back in as
     * localChannels, regions national and R yield one sorted union, and a channel present in both
     * regions appears twice.
     */
    public final Func2<List<ChannelItem>, List<ChannelItem>, List<ChannelItem>> mergeChannels = (localChannels, apiChannels) -> {
        List<ChannelItem> channelListToUpdate = new ArrayList<>();
        if (StringUtils.isNotEmpty(localChannels)) {
            channelListToUpdate.addAll(localChannels);
        }
        if (StringUtils.isNotEmpty(apiChannels)) {
            channelListToUpdate.addAll(apiChannels);
        }
        Collections.sort(channelListToUpdate, new ChannelComparator());
        return channelListToUpdate;
    };

    /**
     * When context is null, only context and guideApi are stored: database and batchLoader stay
     * null, regionIds stays empty, no login listener is registered, and initEpgDataLoader later
     * returns early.
     */
    public EpgManager(Context context, GuideAPI guideApi, LoginController loginController) {
        this.context = context;
        this.guideApi = guideApi;
        if (this.context != null) {
            this.verboseLogging = Boolean.TRUE.equals(AppConfigOverrides.LoggingOverrides.getDebugLog());
            if (this.context != null) {
                this.database = new EpgDaoImpl(this.context, "streamco-greendao-db");
                this.batchLoader = new BatchLoader(this.database, this.guideApi, this);
                // The DAO holds this listener, and invoking it stops the batch loader with
                // stopAndWait(10), the same call cancelLoader makes.
                Callbacks.ActionListener actionListener = () -> this.batchLoader.stopAndWait(10);
                ((EpgDaoImpl) this.database).actionListener = actionListener;
                this.regionIds.clear();
                this.regionIds.add("national");

                loginController.registerListener(new LoginListener2(this, loginController));
            }
        }
    }

    /**
     * Turns the visible area into batch indexes for each region and stores them in that region's
     * RegionBatches.hitIndexes. Loading restarts once, at the end, if any region gained an index
     * it did not have before. A channel's time slot is counted in windowSeconds from the region's
     * batch startTime, and its chunk is its position in the region's channel list divided by
     * batchSize.
     */
    @Override
    public void onViewportChanged(ViewportInfo viewport) {
        // A viewport without channel ids covers all known channels
        if (StringUtils.isEmpty((Collection<?>) viewport.channelIds)) {
            // The replacement copies the ids currently in channelMap. Before setChannels has run
            // that list is empty, so no region gets a hit.
            viewport = new ViewportInfo(new ArrayList<>(this.channelMap.keySet()), viewport.startTime, viewport.duration);
        }
        // Sameness is decided by ViewportInfo.equals. An equal viewport returns here without
        // touching any batch or the loader.
        if (this.viewport == null || !this.viewport.equals(viewport)) {
            if (this.verboseLogging && this.viewport != null) {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "new viewport detected : {}->{} {}->{} {}->{}", this.viewport.channelIds, viewport.channelIds, Long.valueOf(this.viewport.startTime), Long.valueOf(viewport.startTime), Long.valueOf(this.viewport.duration), Long.valueOf(viewport.duration));
            }
            this.viewport = viewport;
            boolean needToRestartLoadBatch = false;
            BatchManager batchManager = BatchManager.getInstance();
            Iterator<BatchManager.RegionBatches> it = batchManager.batches.iterator();
            while (it.hasNext()) {
                BatchManager.RegionBatches currentBatch = it.next();
                List<Integer> indexes = new ArrayList<>();
                Iterator<String> it2 = viewport.channelIds.iterator();
                while (it2.hasNext()) {
                    String channelId = it2.next();
                    long startTime = viewport.startTime;
                    long duration = viewport.duration;
                    List<Integer> indexesForChannelForPeriod = new LinkedList<>();
                    // A channel absent from this region's list adds no index for this region.
                    int channelIndex = currentBatch.channelIds.indexOf(channelId);
                    if (channelIndex != -1) {
                        long startBatchTime = currentBatch.startTime;
                        // A viewport that starts before the region's grid is only logged, and none
                        // of its indexes are added.
                        if (startBatchTime > startTime) {
                            RemoteLogHub.getInstance().log(BatchManager.TAG, EventConstants.LogLevel.WARN, "channelID: {} startTime: {} not valid for current startBatchTime: {}", channelId, Long.valueOf(startTime), Long.valueOf(currentBatch.startTime));
                        } else {
                            // Batch index = time slot * chunk count + channel chunk
                            int firstTimeIndex = (int) Math.min((startTime - startBatchTime) / batchManager.windowSeconds, currentBatch.batchCount - 1);
                            int chunkIndex = Math.min(channelIndex / batchManager.batchSize, currentBatch.chunkCount - 1);
                            indexesForChannelForPeriod.add(Integer.valueOf(currentBatch.chunkCount * firstTimeIndex + chunkIndex));
                            // The end of the viewport gives the last slot. Continuing the example
                            // with a duration of 7200: (5400+7200)/3600 = 3, so slots 2 and 3 add
                            // indexes 12 and 17. Unlike the first index, each of these is kept
                            // only while hits.size() is greater than the index.
                            int lastTimeIndex = (int) Math.min((startTime + duration - currentBatch.startTime) / batchManager.windowSeconds, currentBatch.batchCount - 1);
                            if (firstTimeIndex < lastTimeIndex) {
                                for (int step = 1; step <= lastTimeIndex - firstTimeIndex; step++) {
                                    int batchIndex = (firstTimeIndex + step) * currentBatch.chunkCount + chunkIndex;
                                    if (currentBatch.hits.size() > batchIndex) {
                                        indexesForChannelForPeriod.add(Integer.valueOf(batchIndex));
                                    }
                                }
                            }
                        }
                    }
                    // Channels in the same chunk produce the same index, so each index is kept
                    // once for the region.
                    if (StringUtils.hasElements((Collection<?>) indexesForChannelForPeriod)) {
                        for (Integer index : indexesForChannelForPeriod) {
                            if (!indexes.contains(index)) {
                                indexes.add(index);
                            }
                        }
                    }
                }
                // Sorted ascending so that startBatchLoading can take the first and last entries
                // of hitIndexes as the bounds of the area on screen.
                Collections.sort(indexes);
                boolean needToUpdateHits;
                // A restart is needed when the region had no hits before, or when any new index is
                // missing from the old hitIndexes. New indexes that are a subset of the old ones
                // do not restart loading, although hitIndexes is still replaced below.
                if (StringUtils.hasElements((Collection<?>) indexes)) {
                    needToUpdateHits = true;
                    if (!StringUtils.isEmpty((Collection<?>) currentBatch.hitIndexes)) {
                        Iterator<Integer> it3 = indexes.iterator();
                        while (true) {
                            if (it3.hasNext()) {
                                if (currentBatch.hitIndexes.indexOf(it3.next()) < 0) {
                                    needToUpdateHits = true;
                                    break;
                                }
                            } else {
                                needToUpdateHits = false;
                                break;
                            }
                        }
                    } else {
                        currentBatch.hitIndexes = indexes;
                    }
                    if (needToUpdateHits) {
                        RemoteLogHub.getInstance().log(BatchManager.TAG, EventConstants.LogLevel.VERBOSE, "new hit batches detected: {}->{}. setPrioritizedBatches", currentBatch.hitIndexes, indexes);
                    }
                } else {
                    // No channel of the viewport lies in this region. Its hitIndexes becomes
                    // empty, and this region does not request a restart.
                    needToUpdateHits = false;
                }
                currentBatch.hitIndexes = indexes;
                // One region that needs it is enough, and startBatchLoading then runs once for all
                // regions.
                needToRestartLoadBatch |= needToUpdateHits;
            }
            if (needToRestartLoadBatch) {
                startBatchLoading();
            }
        }
    }

    /**
     * Returns a read-only view of the live list, not a copy, so later setChannels calls show
     * through it. The read takes no lock.
     */
    public List<ChannelItem> getChannelList() {
        return StringUtils.isNotEmpty(this.channelList) ? Collections.unmodifiableList(this.channelList) : Collections.emptyList();
    }

    /**
     * Stops the batch loader and then rebuilds the list and map under lock. channelNumberWidth
     * only grows: a highest number of 1234 gives log10 3.09, plus 1 and cast to int is 4, so the
     * width becomes max(3, 4) = 4. An empty lineup leaves the highest number at 0, and log10(0) is
     * negative infinity, which casts to Integer.MIN_VALUE, so the width stays unchanged.
     */
    public final void setChannels(List<ChannelItem> channels) {
        RemoteLogHub instance = RemoteLogHub.getInstance();
        Object[] objArr = new Object[2];
        objArr[0] = Integer.valueOf(channels.size());
        objArr[1] = regionIds;
        instance.log(TAG, EventConstants.LogLevel.WARN, "setChannels : size : {} regionIds : {}", objArr);
        cancelLoader();
        synchronized (this.lock) {
            this.channelList.clear();
            this.channelMap.clear();
            long channelNumberMax = 0;
            for (ChannelItem channel : channels) {
                this.channelList.add(channel);
                this.channelMap.put(channel.id, channel);
                channelNumberMax = Math.max(channelNumberMax, channel.channelNumber);
            }
            this.channelNumberWidth = Math.max(this.channelNumberWidth, (int) (Math.log10(channelNumberMax) + 1.0d));
        }
    }


    /**
     * Updates regionIds from the active profile, then fetches each region on the io scheduler and
     * folds the region lists with mergeChannels. The one reduced list is stored and pushed through
     * channelsSubject. The returned Single starts nothing until it is subscribed.
     */
    public final Single<List<ChannelItem>> loadRegionChannels() {
        String profileRegion = ProfileManager.getInstance().getActiveProfileRegion();
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "updateRegionIds : profileRegion : {}", profileRegion);

        // The profile region is appended only once. Without a profile region, the list drops back
        // to national alone, and only when it holds more than one entry.
        if (StringUtils.hasText(profileRegion)) {
            if (!this.regionIds.contains(profileRegion)) {
                this.regionIds.add(profileRegion);
            }
        } else if (this.regionIds.size() > 1) {
            this.regionIds.clear();
            this.regionIds.add("national");
        }
        // reduce emits only after every region has answered, so setChannels and the subject
        // receive the merged list and never one region's part.
        return Observable.from(this.regionIds).subscribeOn(Schedulers.io()).flatMap(this::fetchChannelsForRegion).reduce(this.mergeChannels).doOnNext((channels) -> {
            // An empty merged list leaves the current lineup in place, but it is still sent
            // through the subject and the subject still completes.
            if (StringUtils.hasElements((Collection<?>) channels)) {
                setChannels(channels);
            }
            this.channelsSubject.onNext(channels);
            this.channelsSubject.onCompleted();
            // A completed PublishSubject passes no further values, so a fresh one is needed for
            // the next load to reach its callers.
            this.channelsSubject = PublishSubject.create();
        }).toSingle();
    }

    /**
     * Performs a full reload. It cancels any running channel load, clears the lineup, and starts
     * loadRegionChannels. When channels arrive, it stops the loader and deletes stale batch rows
     * together with the programs of their channels. It rebuilds the grid if its start is stale,
     * then resumes and starts batch loading. A failed channel load is only logged, and batch
     * loading is then not started here.
     */
    public void initEpgDataLoader() {
        if (this.context == null) {
            return;
        }
        this.epgLoadStarted = true;
        RemoteLogHub.getInstance().logDebug(TAG, "initEpgDataLoader called");
        if (this.channelSubscription != null && !this.channelSubscription.isUnsubscribed()) {
            this.channelSubscription.unsubscribe();
        }
        // Clearing first also stops the loader through setChannels. loadChannels then sees an
        // empty list and waits on the new load instead of returning the old channels.
        setChannels(Collections.emptyList());
        Single<List<ChannelItem>> loadRegionChannelsSubscriber = loadRegionChannels();
        this.channelSubscription = loadRegionChannelsSubscriber.subscribe(channels -> {
            cancelLoader();
            EpgDaoImpl impl = (EpgDaoImpl) this.database;
            long currentTimeSeconds = TimeUtil.serverNowSeconds();
            EpgConfig instance = EpgConfig.getInstance();
            // Batch rows are deleted when they start before now minus fallbackWindowSeconds minus
            // one batch request span. Example: now 100000, fallbackWindowSeconds 3600 and
            // hoursInBatchRequest 6 give a cutoff of 100000 − 3600 − 21600 = 74800.
            long granicTime = currentTimeSeconds - instance.fallbackWindowSeconds;
            List<ScheduleEntry> programsToDelete = null;
            EpgBatchDao epgBatchDao = impl.batchDao;
            if (epgBatchDao != null) {
                QueryBuilder<ScheduleEntry> queryBuilder = epgBatchDao.queryBuilder();
                EpgConfig instance2 = EpgConfig.getInstance();
                queryBuilder.where(EpgBatchDao.Properties.StartTime.lt(Long.valueOf(granicTime - ((long) (instance2.hoursInBatchRequest * 3600)))));
                programsToDelete = queryBuilder.list();
            }
            if (StringUtils.isNotEmpty(programsToDelete)) {
                RemoteLogHub.getInstance().log("GreenDaoEpgDatabase", EventConstants.LogLevel.WARN, "InitEpgDataLoader: Cleanup - Deleting old programs and batches," + " total of: " + (programsToDelete != null ? Integer.valueOf(programsToDelete.size()) : null));
                if (programsToDelete != null) {
                    // Collects the channelId of every stale batch row for DeleteOldEpgTask. That
                    // task runs on the io scheduler without being waited on, while the batch rows
                    // themselves are deleted right away in one transaction.
                    ArrayList arrayList = new ArrayList(programsToDelete.size());
                    for (ScheduleEntry item : programsToDelete) {
                        arrayList.add(item.channelId);
                    }
                    Completable.fromAction(new DeleteOldEpgTask(impl, arrayList)).subscribeOn(Schedulers.io()).subscribe();
                }
                EpgBatchDao batchTable = impl.batchDao;
                if (batchTable != null) {
                    batchTable.deleteInTx(programsToDelete);
                }
            }
            // A stale grid start pauses the loader, which also stops it, before the grid is
            // rebuilt. resumeLoader then runs in every case, which also lifts a pause set by the
            // channel reset in fetchChannelsForRegion, so startBatchLoading is not skipped.
            if (BatchManager.getInstance().isBatchStartStale()) {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.WARN, "InitEpgDataLoader: Validate batches - Batch start time needs recalculation, pausing loading and calling initBatches()");
                pauseLoader();
                BatchManager.getInstance().reinitBatches();
            }
            resumeLoader();
            startBatchLoading();
        }, t -> RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.WARN, "error while calls getSyncedChannelsFromAllRegions : {} ", t));
    }

    /**
     * While paused is set, startBatchLoading returns without queueing anything, and cancelLoader
     * then stops work that is already running.
     */
    public final void pauseLoader() {
        if (this.batchLoader != null) {
            this.batchLoader.paused = true;
            RemoteLogHub.getInstance().log(BatchLoader.TAG, EventConstants.LogLevel.WARN, "************ EpgBatchDataLoader PAUSED *****************");
        }
        cancelLoader();
    }

    /**
     * Only clears the flag and logs, and only if the loader was paused. Loading starts again only
     * when startBatchLoading is called.
     */
    public final void resumeLoader() {
        if (this.batchLoader != null && this.batchLoader.paused) {
            this.batchLoader.paused = false;
            RemoteLogHub.getInstance().log(BatchLoader.TAG, EventConstants.LogLevel.WARN, "~~~~~~~~~~~~ EpgBatchDataLoader RESUMED ~~~~~~~~~~~~~~~~~");
            RemoteLogHub.getInstance().log(BatchLoader.TAG, EventConstants.LogLevel.WARN, "EPG RESET: COMPLETE");
        }
    }

    /**
     * Builds one ordered queue for each region, interleaves the queues, and runs each entry as its
     * own task on BatchLoader.EXECUTOR. Nothing happens while the loader is null or paused.
     * Otherwise pending work is cancelled first, so the new order replaces the old one.
     */
    public final void startBatchLoading() {
        if (this.batchLoader != null && !this.batchLoader.paused) {
            this.batchLoader.cancelPending();
            BatchLoader loader = this.batchLoader;
            List<List<ScheduleEntry>> allSchedulesList = new ArrayList<>();
            int maxSchedulesInBlock = 0;
            int currentTotalSchedules = 0;
            Iterator<String> it = this.regionIds.iterator();
            while (it.hasNext()) {
                String regionId = it.next();
                List<ScheduleEntry> orderedBatchList = new LinkedList<>();
                long currentTime = TimeUtil.serverNowSeconds();
                // Positions in this list are batch indexes, which lets the ordered indexes below
                // pick their entries from it.
                List<ScheduleEntry> unorderedBatchList = BatchManager.getInstance().getBatchesForRegion(regionId);
                List<ScheduleEntry> filteredScheduleList = new ArrayList<>(unorderedBatchList.size());
                // Stays empty when the region has no RegionBatches or no hits. The region's
                // batches are then taken in their stored order.
                List<Integer> orderedIndexes = Collections.emptyList();
                Iterator<BatchManager.RegionBatches> it2 = BatchManager.getInstance().batches.iterator();
                while (it2.hasNext()) {
                    BatchManager.RegionBatches regionBatches = it2.next();
                    if (!regionBatches.regionId.equals(regionId)) {
                        continue;
                    }
                    if (!StringUtils.isEmpty((Collection<?>) regionBatches.hitIndexes)) {
                        // Hit batches first, then the time slots around them, alternating later and earlier
                        List<Integer> hitChunks = new ArrayList<>();
                        // The chunk of an index is index mod chunkCount and its time slot is index
                        // / chunkCount, both taken from the first and last sorted hit. With
                        // chunkCount 5 and hits [7, 12, 17], the chunks span 2..2 and the slots
                        // span 1..3.
                        int minChunkIndex = regionBatches.hitIndexes.get(0).intValue() % regionBatches.chunkCount;
                        int maxChunkIndex = regionBatches.hitIndexes.get(regionBatches.hitIndexes.size() - 1).intValue() % regionBatches.chunkCount;
                        for (int i = minChunkIndex; i <= maxChunkIndex; i++) {
                            hitChunks.add(i);
                        }
                        int batchChunkAroundHitMin = regionBatches.hitIndexes.get(0).intValue() / regionBatches.chunkCount;
                        int batchChunkAroundHitMax = regionBatches.hitIndexes.get(regionBatches.hitIndexes.size() - 1).intValue() / regionBatches.chunkCount;
                        List<Integer> allBatches = new ArrayList<>();
                        List<List<Integer>> hitBatchesForChunk = new ArrayList<>();
                        int j = batchChunkAroundHitMin;
                        while (j <= batchChunkAroundHitMax) {
                            // For each time slot in the hit range, reorderIndexes receives the
                            // slot's batch indexes and the hit chunks. Each result is then read by
                            // position up to chunkCount − 1, so each one must hold at least
                            // chunkCount entries.
                            hitBatchesForChunk.add(regionBatches.reorderIndexes(regionBatches.indexesFor(j), hitChunks));
                            j++;
                        }
                        // Merges column by column: entry i of every slot in the hit range comes
                        // before entry i+1, so the same reordered position loads across all the
                        // slots on screen together.
                        for (int i2 = 0; i2 < regionBatches.chunkCount; i2++) {
                            for (List<Integer> chunk : hitBatchesForChunk) {
                                allBatches.add(chunk.get(i2));
                            }
                        }
                        // Works outward from the hit slots, one slot later and one slot earlier
                        // per round, until both ends of the grid are passed. Within a round, the
                        // later slot's entry goes before the earlier one at each position. With
                        // slots 0..3 and hits in slot 1, the first round adds slots 2 and 0, and
                        // the second adds slot 3 alone.
                        int i3 = batchChunkAroundHitMin - 1;
                        int j2 = batchChunkAroundHitMax + 1;
                        while (i3 >= 0 || j2 < regionBatches.batchCount) {
                            List<Integer> prevBatchesForChunk = null;
                            List<Integer> nextBatchesForChunk = null;
                            if (i3 >= 0) {
                                prevBatchesForChunk = regionBatches.reorderIndexes(regionBatches.indexesFor(i3), hitChunks);
                                i3--;
                            }
                            if (j2 < regionBatches.batchCount) {
                                nextBatchesForChunk = regionBatches.reorderIndexes(regionBatches.indexesFor(j2), hitChunks);
                                j2++;
                            }
                            for (int i4 = 0; i4 < regionBatches.chunkCount; i4++) {
                                if (StringUtils.hasElements((Collection<?>) nextBatchesForChunk)) {
                                    allBatches.add(nextBatchesForChunk.get(i4));
                                }
                                if (StringUtils.hasElements((Collection<?>) prevBatchesForChunk)) {
                                    allBatches.add(prevBatchesForChunk.get(i4));
                                }
                            }
                        }
                        // Moves the hit indexes to the front in sorted order and drops their
                        // earlier copies, so each index appears once.
                        allBatches.removeAll(regionBatches.hitIndexes);
                        allBatches.addAll(0, regionBatches.hitIndexes);
                        orderedIndexes = allBatches;
                    }
                    break;
                }
                // Indexes outside the region's batch list are skipped.
                for (Integer idx : orderedIndexes) {
                    int idx2 = idx.intValue();
                    if (idx2 >= 0 && idx2 < unorderedBatchList.size()) {
                        ScheduleEntry entry = unorderedBatchList.get(idx.intValue());
                        entry.retries = idx.intValue();
                        filteredScheduleList.add(entry);
                    }
                }
                if (!filteredScheduleList.isEmpty()) {
                    unorderedBatchList = filteredScheduleList;
                }
                RemoteLogHub.getInstance().log(BatchLoader.TAG, EventConstants.LogLevel.VERBOSE, "GetOrderedBatchList for regionId: {}. Total batches: {}", regionId, Integer.valueOf(unorderedBatchList.size()));
                for (ScheduleEntry batch : unorderedBatchList) {
                    // Entries already requested or already used are skipped. An entry never
                    // updated (lastUpdatedSeconds 0), or updated more than lastAccess seconds ago,
                    // is queued. A more recent one is queued only if BatchManager reports it
                    // cached. Example: updated at 1000 with lastAccess 600, the entry needs the
                    // cache check at 1500 and is queued unconditionally at 1700.
                    if (!batch.onRequest && !batch.used) {
                        boolean needToUpdate = batch.lastUpdatedSeconds != 0 && currentTime < batch.lastUpdatedSeconds + batch.lastAccess;
                        if (!needToUpdate) {
                            orderedBatchList.add(batch);
                        } else if (BatchManager.getInstance().isBatchCached(batch)) {
                            orderedBatchList.add(batch);
                        }
                    }
                }
                allSchedulesList.add(orderedBatchList);
                maxSchedulesInBlock = Math.max(maxSchedulesInBlock, orderedBatchList.size());
                currentTotalSchedules += orderedBatchList.size();
            }
            List<ScheduleEntry> allSchedules = new ArrayList<>(currentTotalSchedules);
            // Takes entries round robin across regions, the first of each region, then the second,
            // and so on. With national [a, b, c] and R [x], the order is a, x, b, c, so one long
            // region does not hold back the first batches of another.
            for (int i5 = 0; i5 < maxSchedulesInBlock; i5++) {
                for (List<ScheduleEntry> schedules : allSchedulesList) {
                    if (i5 < schedules.size()) {
                        allSchedules.add(schedules.get(i5));
                    }
                }
            }
            if (!StringUtils.isEmpty((Collection<?>) allSchedules)) {
                int numAllSchedules = allSchedules.size();
                // Gathers figures only for the log line below: the hit indexes of all regions and
                // the total number of batches in the grid.
                List<Integer> currentlyHitBatches = new ArrayList<>();
                int totalScheduledBatches = 0;
                Iterator<String> it3 = this.regionIds.iterator();
                while (it3.hasNext()) {
                    String regionId2 = it3.next();
                    BatchManager.RegionBatches regionBatch = null;
                    Iterator<BatchManager.RegionBatches> it4 = BatchManager.getInstance().batches.iterator();
                    while (true) {
                        if (!it4.hasNext()) {
                            break;
                        }
                        BatchManager.RegionBatches regionBatch2 = it4.next();
                        if (regionBatch2.regionId.equals(regionId2)) {
                            regionBatch = regionBatch2;
                            break;
                        }
                    }
                    currentlyHitBatches.addAll(regionBatch != null ? regionBatch.hitIndexes : Collections.emptyList());
                    totalScheduledBatches += BatchManager.getInstance().getBatchesForRegion(regionId2).size();
                }
                RemoteLogHub.getInstance().log(BatchLoader.TAG, EventConstants.LogLevel.VERBOSE, "*** StartBatchLoading. Currently hit batches: {}. Total batches in epg: {}, queued for loading: {}", currentlyHitBatches, Integer.valueOf(totalScheduledBatches), Integer.valueOf(numAllSchedules));
                for (ScheduleEntry scheduleEntry : allSchedules) {
                    // Captures the loader from the local variable, so each queued task uses the
                    // loader that was current when this method ran.
                    BatchLoader.EXECUTOR.execute(() -> loader.loadHit(scheduleEntry));
                }
            }
        }
    }

    /**
     * Has no effect when there is no batch loader.
     */
    public final void cancelLoader() {
        if (this.batchLoader != null) {
            this.batchLoader.stopAndWait(10);
        }
    }

    /**
     * Pairs a server search for the region's channels, sorted ascending by channel number, with
     * the region's rows from the local channel table. If the server has nothing or fails, the
     * cached rows are used. If the server result differs from the cache, the whole guide store is
     * cleared and rebuilt before the new channels are saved. The region's RegionBatches is then
     * created or replaced to match the returned order.
     */
    public final Observable<List<ChannelItem>> fetchChannelsForRegion(String region) {
        Map<String, String> params = new HashMap<>();
        params.put("ref_types", "channel");
        params.put("sort_by", "channel_number");
        params.put("sort_direction", "asc");
        params.put("regions", region);
        // Only a region id containing "national" requests the extra epg_data field.
        String additionalFields = region.contains("national") ? "epg_data" : "";
        Observable<List<ChannelData>> searchDetailsToList = AppUtils.searchDetails(this.guideApi, params, additionalFields).map((SearchDetailsResponse searchDetailsResponse) -> {
            List<ChannelData> responseChannels = new ArrayList<>(searchDetailsResponse.hits.size());
            for (SearchHitDetails currentHit : searchDetailsResponse.hits) {
                ChannelData channel = currentHit.result.channel;
                // Search hits without a channel are dropped.
                if (channel != null) {
                    responseChannels.add(channel);
                }
            }
            return responseChannels;
        }).onErrorReturn(t -> {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.WARN, "error during fetch ChannelList for region : {} : {}", region, t);
            return new ArrayList<>();
        });
        // The table is read now, on the thread calling this method, which is the io thread running
        // flatMap in loadRegionChannels. The read does not wait for the returned Observable to be
        // subscribed.
        EpgDaoImpl epgDb = (EpgDaoImpl) this.database;

        List<ChannelData> daoChannelList;
        GDChannelDataDao channelDao = epgDb.channelDao;
        if (channelDao != null) {
            QueryBuilder<ChannelModel> queryBuilder = channelDao.queryBuilder();
            queryBuilder.where(GDChannelDataDao.Properties.RegionId.eq(region));
            queryBuilder.orderAsc(GDChannelDataDao.Properties.Channel_number);
            List<ChannelModel> list = queryBuilder.list();
            if (list != null) {
                ArrayList<ChannelData> destination = new ArrayList<>(StringUtils.capacityFor(list, 10));
                for (ChannelModel model : list) {
                    destination.add(model.toChannelData());
                }
                daoChannelList = destination;
            } else {
                daoChannelList = EmptyList.INSTANCE;
            }
        } else {
            daoChannelList = EmptyList.INSTANCE;
        }

        Observable<List<ChannelData>> daoChannels = Observable.just(daoChannelList).subscribeOn(Schedulers.io());
        // zip waits for both sources and pairs their emissions, giving one combined list per pair.
        return Observable.zip(searchDetailsToList, daoChannels, (new Func2<List<ChannelData>, List<ChannelData>, List<ChannelItem>>() {
            @Override
            public List<ChannelItem> call(List<ChannelData> apiChannels, List<ChannelData> channelData) {
                List<ChannelItem> channels = new ArrayList<>();
                // With no server channels, the cached rows are converted and returned, and nothing
                // is written.
                if (StringUtils.isEmpty((Collection<?>) apiChannels)) {
                    if (StringUtils.isNotEmpty(channelData)) {
                        for (ChannelData data : channelData) {
                            channels.add(new ChannelItem(data));
                        }
                    }
                } else {
                    // Without cached rows, the server list counts as changed and is stored. With
                    // cached rows, it is stored only when EpgUtils.channelsChanged reports a
                    // difference, and that difference first triggers the reset below.
                    boolean channelInfoChanged = true;
                    if (StringUtils.isNotEmpty(channelData)) {
                        if (EpgUtils.channelsChanged(apiChannels, channelData)) {
                            RemoteLogHub instance = RemoteLogHub.getInstance();
                            instance.log(EpgManager.TAG, EventConstants.LogLevel.WARN, "EPG RESET: Some channel data changed, need to pause EPG and reset everything!");
                            RemoteLogHub.getInstance().log(EpgManager.TAG, EventConstants.LogLevel.WARN, "EPG RESET: Step #1: Pausing EpgBatchDataLoader to prevent new requests");
                            RemoteLogHub.getInstance().log(EpgManager.TAG, EventConstants.LogLevel.WARN, "EPG RESET: Step #2: Cancelling scheduled and waiting for existing requests to end");
                            // Nothing in this method resumes the loader. initEpgDataLoader calls
                            // resumeLoader once channels arrive.
                            EpgManager.this.pauseLoader();
                            RemoteLogHub.getInstance().log(EpgManager.TAG, EventConstants.LogLevel.WARN, "EPG RESET: Step #3: Dropping databases");
                            EpgDaoImpl epgDao = (EpgDaoImpl) EpgManager.this.database;
                            // The program, channel and batch tables are all emptied, and the grid
                            // is then rebuilt, so the insert that follows writes into an empty
                            // channel table.
                            AbstractDao<?, ?> programTable = epgDao.programDao;
                            if (programTable != null) {
                                programTable.deleteAll();
                            }
                            AbstractDao<?, ?> channelTable = epgDao.channelDao;
                            if (channelTable != null) {
                                channelTable.deleteAll();
                            }
                            AbstractDao<?, ?> batchTable = epgDao.batchDao;
                            if (batchTable != null) {
                                batchTable.deleteAll();
                            }
                            RemoteLogHub.getInstance().log(EpgManager.TAG, EventConstants.LogLevel.WARN, "EPG RESET: Step #4: Re-initializing Batches list");
                            BatchManager.getInstance().reinitBatches();
                        } else {
                            channelInfoChanged = false;
                        }
                    }
                    if (channelInfoChanged) {
                        EpgDaoImpl epgDao = (EpgDaoImpl) EpgManager.this.database;
                        if (!apiChannels.isEmpty() && epgDao.channelDao != null) {
                            List<ChannelModel> channelModels = new ArrayList<>(StringUtils.capacityFor(apiChannels, 10));
                            for (ChannelData data : apiChannels) {
                                channelModels.add(new ChannelModel(data, region));
                            }
                            // insertOrReplace overwrites rows whose keys already exist. An
                            // SQLiteException is logged and swallowed, so the channel list is
                            // still returned.
                            try {
                                RemoteLogHub.getInstance().log("GreenDaoEpgDatabase", EventConstants.LogLevel.WARN, "EPG RESET: Step #5: Inserting channel data into Database. Region: " + region + ", channels count " + channelModels.size());
                                GDChannelDataDao channelTable = epgDao.channelDao;
                                if (channelTable != null) {
                                    channelTable.insertOrReplaceInTx(channelModels);
                                }
                            } catch (SQLiteException e) {
                                RemoteLogHub.getInstance().log("GreenDaoEpgDatabase", EventConstants.LogLevel.WARN, "storeChannels: SQLLiteException thrown, database was resetting? " + e);
                            }
                        }
                    }
                    // When the server returned channels, the result is built from them whatever
                    // happened to the stored copy.
                    for (ChannelData data : apiChannels) {
                        channels.add(new ChannelItem(data));
                    }
                }
                return channels;
            }
        })).doOnNext((channels) -> {
            // Compares the returned channel ids, in order, with the first RegionBatches of this
            // region. A different size or any differing id replaces that entry with one built from
            // the new ids and numbers. A region without an entry gets one appended.
            BatchManager batchManager = BatchManager.getInstance();
            List<String> channelIds = new ArrayList<>();
            List<Long> channelNumbers = new ArrayList<>();
            for (ChannelItem channel : channels) {
                channelIds.add(channel.id);
                channelNumbers.add(Long.valueOf(channel.channelNumber));
            }
            int position = 0;
            int batchIndex = 0;
            while (batchIndex < batchManager.batches.size()) {
                BatchManager.RegionBatches regionBatches = batchManager.batches.get(batchIndex);
                if (!regionBatches.regionId.equals(region)) {
                    batchIndex++;
                    continue;
                }
                boolean channelsChanged = true;
                if (regionBatches.channelIds.size() == channelIds.size()) {
                    channelsChanged = false;
                    for (; position < regionBatches.channelIds.size(); position++) {
                        if (!regionBatches.channelIds.get(position).equals(channelIds.get(position))) {
                            channelsChanged = true;
                        }
                    }
                }
                if (channelsChanged) {
                    batchManager.batches.set(batchIndex, batchManager.new RegionBatches(region, channelIds, channelNumbers));
                }
                return;
            }
            batchManager.batches.add(batchManager.new RegionBatches(region, channelIds, channelNumbers));
        });
    }

    /**
     * Only drops the diff listener. Batches keep loading, and onAdditionalPrograms stops
     * delivering them.
     */
    @Override
    public void unsubscribe() {
        this.listener = null;
    }

    /**
     * Looks in the database first, at call time. On a miss, the first program of the API response
     * is used, and an empty program list makes the map throw, which fails the Single.
     */
    public Single<ProgramData> getProgramById(final String programId) {
        ProgramData programData = ((EpgDaoImpl) this.database).findProgram(programId);
        return programData != null ? Single.just(programData) : this.guideApi.getProgramByIds(programId).map(programResponse -> programResponse.programs.get(0)).toSingle();
    }

    /**
     * Keeps, in lineup order, the channels that ContentOfferChecker.isAvailableForPurchase
     * accepts, and returns a new list on each call.
     */
    public List<ChannelItem> getVisibleChannels() {
        List<ChannelItem> visibleChannelList = new ArrayList<>();
        List<ChannelItem> allChatnnelsList = getChannelList();
        for (ChannelItem part : allChatnnelsList) {
            if (ContentOfferChecker.isAvailableForPurchase(ContentUtils.channelToContentData(part))) {
                visibleChannelList.add(part);
            }
        }
        return visibleChannelList;
    }

    /**
     * Checks the in-memory map first. On a miss, it reads the channel-table row with this id that
     * has the highest _id. A missing row or a database error gives null, and a channel found this
     * way is not added to the map.
     */
    public ChannelItem getChannelById(String channelId) {
        if (StringUtils.isBlank(channelId)) {
            return null;
        }
        ChannelItem channelItem;
        synchronized (this.lock) {
            channelItem = this.channelMap.get(channelId);
        }
        if (channelItem == null) {
            EpgDaoImpl epgDao = (EpgDaoImpl) this.database;
            ChannelData channelData;
            if (epgDao.channelDao != null && !StringUtils.isBlank(channelId)) {
                try {
                    GDChannelDataDao channelDao = epgDao.channelDao;
                    List<ChannelModel> models;
                    if (channelDao != null) {
                        QueryBuilder<ChannelModel> queryBuilder = channelDao.queryBuilder();
                        queryBuilder.where(GDChannelDataDao.Properties.Id.eq(channelId));
                        queryBuilder.orderDesc(GDChannelDataDao.Properties._id);
                        queryBuilder.limit(1);
                        models = queryBuilder.list();
                    } else {
                        models = null;
                    }
                    if (models == null || models.isEmpty()) {
                        RemoteLogHub.getInstance().log("GreenDaoEpgDatabase", EventConstants.LogLevel.VERBOSE, "getChannelsById " + channelId + ": Channel Not Found!");
                        channelData = null;
                    } else {
                        RemoteLogHub.getInstance().log("GreenDaoEpgDatabase", EventConstants.LogLevel.VERBOSE, "getChannelsById " + channelId + ": found : " + models.get(0));
                        ChannelModel model = models.get(0);
                        channelData = model != null ? model.toChannelData() : null;
                    }
                } catch (SQLiteException e) {
                    RemoteLogHub.getInstance().log("GreenDaoEpgDatabase", EventConstants.LogLevel.ERROR, "Error while fetching channel " + channelId + " from DB, exception: " + e);
                    channelData = null;
                }
            } else {
                channelData = null;
            }
            channelItem = channelData != null ? new ChannelItem(channelData) : null;
        }
        return channelItem;
    }

    /**
     * Scans channelMap's values one by one. If two channels share a number, which one is returned
     * depends on HashMap iteration order.
     */
    public ChannelItem getChannelByNumber(long channelNumber) {
        synchronized (this.lock) {
            for (ChannelItem channel : this.channelMap.values()) {
                if (channel.channelNumber == channelNumber) {
                    return channel;
                }
            }
            return null;
        }
    }

    /**
     * Digit count of the highest channel number, which bounds a number typed on the remote. 0
     * while no channels are loaded.
     */
    public int getMaxDigits() {
        synchronized (this.lock) {
            long highest = 0;
            for (ChannelItem channel : this.channelMap.values()) {
                highest = Math.max(highest, channel.channelNumber);
            }
            // A highest number of 1234 gives 4. Unlike channelNumberWidth, this value is
            // recomputed on every call and can shrink.
            return highest > 0 ? String.valueOf(highest).length() : 0;
        }
    }

    /**
     * A loaded lineup is returned at once. If a load is running, callers wait on channelsSubject.
     * Otherwise a new load starts and its subject is returned.
     */
    @Override
    public Observable<List<ChannelItem>> loadChannels() {
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "getChannels called");
        if (StringUtils.isNotEmpty(this.channelList)) {
            return Observable.just(Collections.unmodifiableList(this.channelList));
        }
        if (this.channelSubscription != null && !this.channelSubscription.isUnsubscribed()) {
            if (this.verboseLogging) {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "get channels from mGetAllSyncedChannelsPublisher");
            }
            // If the pending load emits an empty list, the current channelList view is returned in
            // its place.
            return this.channelsSubject.map(channels -> {
                if (StringUtils.isNotEmpty(channels)) {
                    return channels;
                }
                return Collections.unmodifiableList(this.channelList);
            });
        }
        if (StringUtils.isEmpty((Collection<?>) this.channelList)) {
            // The error handler logs the failure and gives this subscription an empty list.
            this.channelSubscription = loadRegionChannels().onErrorReturn(t -> {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.WARN, "error while calls getSyncedChannelsFromAllRegions inside getChannels(). return empty list : {} ", t);
                return new ArrayList<>();
            }).subscribe();
            return this.channelsSubject;
        }
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "getChannels() : return current mChannelList(size:{}) since UpdatedChannelSubscription is {}", this.channelList.size(), this.channelSubscription);
        return Observable.just(Collections.unmodifiableList(this.channelList));
    }

    /**
     * Replaces any earlier listener, so only one receives diffs.
     */
    @Override
    public void subscribeForPrograms2(ChannelLoader.DiffLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Deferred so that the database lookup runs when the Single is subscribed, not when this
     * method is called. A catchupOnly of false accepts any program.
     */
    public Single<ProgramData> getProgramAt(final String channelId, final long when) {
        return Single.defer(() -> getProgramFromDb(channelId, when, false));
    }

    /**
     * Reads the database first. On a miss, it requests 3600 from the start given by
     * TimeUtil.alignToMinutes(when, 30) and returns the first program covering when that passes
     * the catch-up rule. If none qualifies, a placeholder from createTbaProgram spans 1800 from
     * that start.
     */
    public Single<ProgramData> getProgramFromDb(final String channelId, final long when, boolean catchupOnly) {
        long startTime = this.verboseLogging ? System.currentTimeMillis() : 0;
        EpgDaoImpl epgDaoImpl = (EpgDaoImpl) this.database;
        ProgramData programData = epgDaoImpl.findProgramAt(channelId, when, catchupOnly);
        if (this.verboseLogging) {
            RemoteLogHub logger = RemoteLogHub.getInstance();
            String name = Thread.currentThread().getName();
            Object[] objArr = new Object[5];
            objArr[0] = name;
            objArr[1] = programData;
            objArr[2] = channelId;
            objArr[3] = Long.valueOf(when);
            objArr[4] = Long.valueOf(System.currentTimeMillis() - startTime);
            logger.log(TAG, EventConstants.LogLevel.VERBOSE, "[{}] get program data: {} from dao for channel id / time: {} / {}  : {} ms", objArr);
        }
        if (programData != null) {
            return Single.just(programData);
        }
        long requestStartSeconds = TimeUtil.alignToMinutes(when, 30);
        return this.guideApi.getPrograms("Current Program", channelId, requestStartSeconds, 3600L).map(programResponse -> {
            if (StringUtils.isNotEmpty(programResponse.programs)) {
                for (ProgramData program : programResponse.programs) {
                    // With catchupOnly, a covering program counts only if catch-up or start-over
                    // is enabled. One without either is passed over and the scan goes on. The
                    // early break expects programs ordered by start time.
                    boolean catchupRequirementsMet = !catchupOnly || program.is_catchup_enabled || program.is_startover_enabled;
                    if (ContentUtils.isInRange(when, program.start_time, program.end_time) && catchupRequirementsMet) {
                        return program;
                    }
                    if (program.start_time > when) {
                        break;
                    }
                }
            }
            return EpgUtils.createTbaProgram(channelId, requestStartSeconds, 1800L);
        }).toSingle();
    }

    /**
     * Returns the program on air at when for each requested channel. Database rows come first,
     * then one fetchPrograms call for channels without a row, then placeholders for channels still
     * missing. The fetch runs on the calling thread before the Single is built. An empty list
     * returns an empty result without any fetch.
     */
    public Single<List<ProgramData>> getProgramsForChannels(final List<String> list, long when) {
        long startTime = this.verboseLogging ? System.currentTimeMillis() : 0;
        EpgDaoImpl epgDaoImpl = (EpgDaoImpl) this.database;
        List<ProgramData> foundPrograms;
        if (epgDaoImpl.programDao != null && !StringUtils.isEmpty((Collection<?>) list)) {
            GDProgramDataDao programDao = epgDaoImpl.programDao;
            List<ProgramModel> programModels;
            if (programDao != null) {
                QueryBuilder<ProgramModel> queryBuilder = programDao.queryBuilder();
                // Both bounds are inclusive, so at a boundary second the ending and the starting
                // program can both match.
                queryBuilder.where(GDProgramDataDao.Properties.Channel_id.in(list),
                        GDProgramDataDao.Properties.Start_time.le(Long.valueOf(when)),
                        GDProgramDataDao.Properties.End_time.ge(Long.valueOf(when)));
                programModels = queryBuilder.list();
            } else {
                programModels = null;
            }
            if (StringUtils.isNotEmpty(programModels)) {
                RemoteLogHub.getInstance().log("GreenDaoEpgDatabase", EventConstants.LogLevel.VERBOSE, "getProgramsByChannelIds: size of List: " + (programModels != null ? Integer.valueOf(programModels.size()) : null));
                if (programModels != null) {
                    foundPrograms = new ArrayList<>();
                    List<Object> uniqueIds = new ArrayList<>();
                    for (ProgramModel model : programModels) {
                        // Only the first row for each program id is converted.
                        if (!uniqueIds.contains(model.id)) {
                            uniqueIds.add(model.id);
                            foundPrograms.add(model.toProgramData());
                        }
                    }
                } else {
                    foundPrograms = null;
                }
                RemoteLogHub.getInstance().log("GreenDaoEpgDatabase", EventConstants.LogLevel.VERBOSE, "getProgramsByChannelIds:" + " size of response after unique: " + (foundPrograms != null ? Integer.valueOf(foundPrograms.size()) : null));
            } else {
                foundPrograms = new ArrayList<>();
            }
        } else {
            foundPrograms = new ArrayList<>();
        }
        if (this.verboseLogging) {
            RemoteLogHub logger = RemoteLogHub.getInstance();
            String name = Thread.currentThread().getName();
            Object[] objArr = new Object[5];
            objArr[0] = name;
            objArr[1] = foundPrograms;
            objArr[2] = list;
            objArr[3] = Long.valueOf(when);
            objArr[4] = Long.valueOf(System.currentTimeMillis() - startTime);
            logger.log(TAG, EventConstants.LogLevel.VERBOSE, "[{}] get program data: {} from dao for channels ids / time: {} / {}  : {} ms", objArr);
        }
        // A channel counts as covered once any found program carries its id. remove drops a single
        // occurrence, so a channel requested twice stays missing once.
        List<String> missingChannels = new ArrayList<>(list);
        Iterator<ProgramData> it = foundPrograms.iterator();
        while (it.hasNext()) {
            ProgramData program = it.next();
            if (program != null) {
                missingChannels.remove(program.channel_id);
            }
        }
        if (StringUtils.isEmpty((Collection<?>) missingChannels)) {
            return Single.just(foundPrograms);
        }

        final List<ProgramData> mergedSchedules = foundPrograms;
        long finalWhen = when;

        ProgramResponse programResponse;
        try {
            // A failed fetch is logged and replaced by a newly constructed ProgramResponse, so the
            // call does not fail here.
            programResponse = this.batchLoader.fetchPrograms(missingChannels, when, 7200L);
        } catch (Throwable th) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "Error occurred while fetching all programs for block " + th);
            programResponse = new ProgramResponse();
        }

        return Single.just(programResponse).map(response -> response.programs).map(new Func1<List<ProgramData>, List<ProgramData>>() {
            @Override
            public List<ProgramData> call(List<ProgramData> list) {
                return EpgManager.mergeProgramLists(mergedSchedules, missingChannels, finalWhen, list);
            }
        });
    }

    /**
     * Changes both inDb and missingChannelIds and returns inDb. Loaded programs are appended with
     * no time check, so a channel can get several programs from the fetched span. Each channel
     * still missing gets a placeholder of 1800 starting at TimeUtil.floorToHalfHour(when).
     */
    public static List<ProgramData> mergeProgramLists(List<ProgramData> inDb, List<String> missingChannelIds, long when, List<ProgramData> loadedData) {
        inDb.addAll(loadedData);
        for (ProgramData programData : loadedData) {
            if (programData != null) {
                missingChannelIds.remove(programData.channel_id);
            }
        }
        if (StringUtils.hasElements((Collection<?>) missingChannelIds)) {
            long startTime = TimeUtil.floorToHalfHour(when);
            for (String channelId : missingChannelIds) {
                inDb.add(EpgUtils.createTbaProgram(channelId, startTime, 1800L));
            }
        }
        return inDb;
    }

    /**
     * Delivers the programs of a loaded batch to the listener at most once per ScheduleEntry. used
     * is set here on the calling thread, while delivery happens later on the main thread, and
     * startBatchLoading skips used entries. Nothing happens without a listener, with empty
     * programs, with a null schedule, or with an entry already used.
     */
    @Override
    public void onAdditionalPrograms(List<List<ProgramItem>> programs, ScheduleEntry schedule) {
        if (this.listener != null && StringUtils.hasElements((Collection<?>) programs) && schedule != null && !schedule.used) {
            ViewportChannelLoader.DiffSubscriber ds = (ViewportChannelLoader.DiffSubscriber) this.listener;

            RemoteLogHub.getInstance().log("EPG", EventConstants.LogLevel.VERBOSE, "Additional programs loaded, merging data.");
            // The listener is captured now, so an unsubscribe after this point does not cancel a
            // delivery already scheduled.
            AndroidSchedulers.mainThread().createWorker().schedule(() -> ds.onDiffLoaded(programs));
            schedule.used = true;
        }
    }
}
