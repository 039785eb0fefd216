/*
 * Plans program guide batches for each region. A region's channel ids are split into chunks of
 * batchSize, and time is split into windows of windowSeconds; each chunk and window pair gets one
 * ScheduleEntry. Entries already in the batch table are reused and marked valid, and the rest are
 * inserted. A lazily created singleton holds the region list. hitIndexes holds positions in hits
 * that isBatchCached treats as cached, and clearHitFlags empties them. initBatches computes a
 * start time aligned to the server day and to the window size. isBatchStartStale compares that
 * start with each region's stored start, so callers can tell when reinitBatches should rebuild.
 */
package d.a.a.a.b.epg;

import app.track.model.CollectionUtils;
import app.analytics.RemoteLogHub;
import app.subscribe.TimeUtil;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.epg.EpgBatchDao;
import com.symerex.client.connect.core.log.event.EventConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BatchManager {
    public static final String TAG = "z0";

    public static BatchManager instance;
    public final Callbacks dao;
    public int batchSize;
    public int windowHours;
    /**
     * Derived once at construction; for example, 6 hours gives 21600.
     */
    public int windowSeconds;
    /**
     * Taken from cacheDuration; RegionBatches uses it to decide how many time windows to build.
     */
    public long startOffset;
    /**
     * False after construction. When true, initBatches also collects each chunk's sortKeys and
     * stores them joined in hit.prefix.
     */
    public boolean enabled;

    // stores batch information for regions
    public List<RegionBatches> batches;

    public BatchManager() {
        final EpgConfig config = EpgConfig.getInstance();
        // Construction needs AppManager.instance and its EPG manager to exist already. The
        // database is later cast to EpgDatabase.
        final Callbacks database = AppManager.instance.getEpgManager().database;
        this.dao = database;

        enabled = false;
        batchSize = config.channelsInBatchRequest;
        windowHours = config.hoursInBatchRequest;
        windowSeconds = windowHours * 3600;
        startOffset = config.cacheDuration;
        batches = new ArrayList<>();
    }

    public static BatchManager getInstance() {
        if (instance == null)
            instance = new BatchManager();
        return instance;
    }

    /**
     * Rebuilds every region's entries from a freshly computed start time.
     */
    public synchronized void reinitBatches() {
        for (RegionBatches batch : batches) {
            batch.initBatches();
        }
    }

    /**
     * Afterwards isBatchCached returns false for every batch until positions are added to
     * hitIndexes again.
     */
    public synchronized void clearHitFlags() {
        for (RegionBatches batch : batches) {
            // reset batch hits
            for (ScheduleEntry hit : batch.hits) {
                hit.used = false;
            }
            // delete all valid hits
            if (CollectionUtils.isNotEmpty(batch.hitIndexes)) {
                batch.hitIndexes.clear();
            }
        }
    }

    /**
     * Returns true at the first region whose startTime differs from a freshly computed start,
     * without rebuilding anything. With no regions, it returns false.
     */
    public boolean isBatchStartStale() {
        final long start = initBatches();
        for (RegionBatches batch : batches) {
            if (batch.startTime != start) {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.WARN, "Current batch start time is old, now batches should start at different time! old:{}, new: {}", TimeUtil.format("H:mma MM/dd/yy", batch.startTime * 1000L), TimeUtil.format("H:mma MM/dd/yy", start * 1000L));
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the region's own hits list, not a copy. An unknown region gives an immutable empty
     * list.
     */
    public List<ScheduleEntry> getBatchesForRegion(String regionId) {
        for (RegionBatches regionBatches : batches) {
            if (regionBatches.regionId.equals(regionId)) {
                return regionBatches.hits;
            }
        }
        return Collections.emptyList();
    }

    /**
     * Only the first region whose id equals batch.title decides the answer. Within it, only the
     * hits at positions listed in hitIndexes are compared, using ScheduleEntry.equals.
     */
    public boolean isBatchCached(ScheduleEntry batch) {
        // search region batches for hit
        for (RegionBatches eb : batches) {
            if (!eb.regionId.equals(batch.title)) {
                // region batches does not contain the batch requested!
                continue;
            }

            // search batches for valid hit
            if (CollectionUtils.isNotEmpty(eb.hitIndexes)) {
                for (Integer i : eb.hitIndexes) {
                    if (batch.equals(eb.hits.get(i))) {
                        // batch found in hits!
                        return true;
                    }
                }
            }

            // hit is not cached, return
            return false;
        }
        return false;
    }

    /**
     * calculate the batch start time
     *
     * @return start time for batch accounting load attempts and batch rolling offset
     */
    public final long initBatches() {
        final long serverDayStart = TimeUtil.serverDayStartSeconds();
        final long currentTime = TimeUtil.serverNowSeconds();
        // loadAttempts is subtracted directly from the current time in seconds.
        final long start = currentTime - EpgConfig.getInstance().loadAttempts;

        long batchStart = serverDayStart;
        // First steps back whole days until the start is at or before the target. Then it steps
        // forward by whole windows while a window would end before the target, so windowSeconds
        // must be positive. Example: day start 86400, target 116400, window 21600: 108000 is still
        // below 116400, so the start moves to 108000, and 129600 is not, so 108000 is returned.
        while (batchStart > start) {
            batchStart -= 86400L;
        }

        while (batchStart + windowSeconds < start) {
            batchStart += windowSeconds;
        }

        return batchStart;
    }

    /**
     * Uses the outer manager's batchSize, windowSeconds, enabled and dao. hits is laid out window
     * by window: the entry for window m and chunk n sits at index m * chunkCount + n.
     */
    public class RegionBatches {
        public String regionId;
        public List<ScheduleEntry> hits;
        public List<Integer> hitIndexes;
        public List<Long> sortKeys;

        public List<String> channelIds;
        public long startTime; // SECONDS
        public int batchCount;
        public int chunkCount;

        /**
         * The given lists are kept by reference. When enabled is set, sortKeys must line up with
         * channelIds index for index.
         */
        public RegionBatches(String regionId, List<String> channelIds, List<Long> sortKeys) {
            this.channelIds = channelIds;
            this.sortKeys = sortKeys;
            this.regionId = regionId;
            this.hits = new ArrayList<>();
            this.hitIndexes = new ArrayList<>();
            initBatches();
        }

        public final void initBatches() {
            startTime = BatchManager.this.initBatches();
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "Init Epg Batch List called for region {}", regionId);

            // With no channels, startTime is still refreshed, but hits and both counts keep their
            // earlier values.
            if (CollectionUtils.isEmpty(channelIds)) {
                return;
            }

            // For example, 25 channels with batchSize 10 give 3 chunks.
            chunkCount = (int) Math.ceil((double) channelIds.size() / (double) batchSize);
            List<ScheduleEntry> batchesToInsert = new ArrayList<>();
            // startOffset / windowSeconds is integer division before ceil. For example, 50000 /
            // 21600 gives 2, so batchCount is 3.
            batchCount = (int) Math.ceil(BatchManager.this.startOffset / windowSeconds) + 1;
            hits.clear();

            // initialize batch hits from database, determine if batch is still covered
            for (int m = 0; m < batchCount; ++m) {
                for (int n = 0; n < chunkCount; ++n) {
                    // batchNumber equals the position in hits. The modulo and division recover the
                    // chunk and the window. Example: chunkCount 3, m 1, n 2 gives batchNumber 5,
                    // chunk 2, window 1, and a first channel index of 20.
                    int batchNumber = m * chunkCount + n;
                    int chunkNumber = batchNumber % chunkCount;
                    int i = chunkNumber * batchSize;
                    int timeNumber = batchNumber / chunkCount;
                    List<Long> weightChunk = enabled ? new ArrayList<>() : null;
                    ScheduleEntry hit = null;
                    if (i >= 0 && timeNumber >= 0) {
                        // add batch ids and weights
                        List<String> channelChunk = new ArrayList<>();
                        // The last chunk can be shorter; with 25 channels and batchSize 10, chunk
                        // 2 holds indexes 20 to 24.
                        for (int j = 0; j < batchSize; ++j) {
                            int chunked = i + j;
                            if (chunked >= channelIds.size()) {
                                break;
                            }
                            channelChunk.add(channelIds.get(chunked));
                            if (enabled) {
                                weightChunk.add(sortKeys.get(chunked));
                            }
                        }
                        // get hit from database
                        final long batchStartSeconds = startTime + timeNumber * windowSeconds;
                        // The id is built from the chunk's channels, the window start and the
                        // window length, and it is the key for the database lookup below.
                        final String batchId = EpgUtils.createTbaId(channelChunk, batchStartSeconds, windowSeconds);
                        final EpgBatchDao batchDao = ((EpgDatabase) dao).batchDao;
                        if (batchDao != null) {
                            hit = (ScheduleEntry) batchDao.queryBuilder().where(EpgBatchDao.Properties.BatchId.eq(batchId)).unique();
                        } else {
                            hit = null;
                        }
                        // A stored entry is flagged valid. A new entry keeps whatever valid value
                        // the constructor gives, and the check below decides whether it gets
                        // inserted.
                        if (hit == null) {
                            hit = new ScheduleEntry(batchId, channelChunk, batchStartSeconds, windowSeconds);
                        } else {
                            hit.valid = true;
                        }

                        // Overwrites any stored value on every rebuild; loadHit uses lastAccess as
                        // the length of the freshness window.
                        hit.lastAccess = EpgConfig.getInstance().batchWindowSeconds;
                        // isBatchCached matches on this region id.
                        hit.title = regionId;
                        // set the batch weight
                        if (enabled) {
                            hit.prefix = CollectionUtils.join(weightChunk);
                        }
                    }
                    hits.add(hit);
                    // batch was not found in the database
                    if (!hit.valid) {
                        batchesToInsert.add(hit);
                    }
                }
            }

            // All new entries are written in one insertOrReplaceInTx call, which is skipped when
            // batchDao is null.
            if (CollectionUtils.hasItems(batchesToInsert)) {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "Inserting fresh batches to DB. Region: {}, items inserted:{}", regionId, batchesToInsert.size());
                final EpgBatchDao batchDao = ((EpgDatabase) dao).batchDao;
                if (batchDao != null) {
                    batchDao.insertOrReplaceInTx(batchesToInsert, true);
                }
            }
        }

        /**
         * Takes the cache entries from the first to the last of cacheableIndexes, then adds the
         * rest alternately from above and below, moving outward. The first element must be the
         * lowest and the last the highest in-range index. Example: cache [a,b,c,d,e] with [1,2]
         * gives [b,c,d,a,e]. An empty list on either side returns cache unchanged.
         */
        public final List<Integer> reorderIndexes(List<Integer> cache, List<Integer> cacheableIndexes) {
            if (CollectionUtils.isEmpty(cacheableIndexes) || CollectionUtils.isEmpty(cache) || cacheableIndexes.isEmpty()) {
                return cache;
            }
            List<Integer> newCache = new ArrayList<>();

            int min = cacheableIndexes.get(0);
            int max = cacheableIndexes.get(cacheableIndexes.size() - 1);

            for (int i = min; i <= max; ++i) {
                newCache.add(cache.get(i));
            }
            int below = min - 1;
            int top = max + 1;
            while (below >= 0 || top < cache.size()) {
                if (top < cache.size()) {
                    newCache.add(cache.get(top));
                    top += 1;
                }
                if (below >= 0) {
                    newCache.add(cache.get(below));
                    below -= 1;
                }
            }
            return newCache;
        }

        /**
         * Returns chunkCount consecutive positions starting at channelNumber * chunkCount. In the
         * window-major hits layout, these are all the chunks of time window number channelNumber.
         * Example: chunkCount 3 and argument 2 give 6, 7 and 8.
         */
        public final List<Integer> indexesFor(int channelNumber) {
            List<Integer> indexes = new ArrayList<>();
            for (int i = 0; i < chunkCount; ++i) {
                int rolledup = channelNumber * chunkCount + i;
                indexes.add(rolledup);
            }

            return indexes;
        }
    }
}
