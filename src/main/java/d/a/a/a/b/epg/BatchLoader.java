/*
 * Loads program guide data for one schedule batch, either from the local database when the stored
 * copy is still fresh or from the guide server, and passes the programs, grouped by channel, to
 * the listener. loadHit chooses the source from the batch's freshness window. A server load goes
 * through fetchPrograms, which pages until the whole batch is gathered, and the result is then
 * stored. A static pool of four threads is shared by every instance. activeTasks and latch let
 * stopAndWait, after cancelPending drains that pool's queue, wait a bounded time for loadHit calls
 * still running. loadHit casts dao to EpgDatabase and listener to EpgManager, so both must be
 * those types.
 */
package d.a.a.a.b.epg;

import app.track.model.CollectionUtils;
import app.analytics.RemoteLogHub;
import app.subscribe.TimeUtil;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.ProgramResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * API operation to fetch EPG data for batch of programs
 */
public class BatchLoader {
    /**
     * The tag is taken from EpgManager's simple name, so these log lines carry that class's tag.
     */
    public static final String TAG = EpgManager.class.getSimpleName();
    /**
     * Four core and four maximum threads with an unbounded queue: at most four tasks run at once
     * and the rest wait in the queue. The pool never grows past its core size, so the zero
     * keep-alive has no effect.
     */
    public static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(4, 4, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), new LoaderThreadFactory());
    public final Callbacks dao;
    public final GuideAPI api;
    public final BatchCallback listener;
    /**
     * Volatile so that loader threads counting down see the latch that stopAndWait installs from
     * another thread.
     */
    public volatile CountDownLatch latch;
    public boolean paused;
    /**
     * Counts loadHit calls that have started but not reached their end; stopAndWait sizes its
     * latch from it.
     */
    public final AtomicInteger activeTasks;

    public BatchLoader(Callbacks dao, GuideAPI api, BatchCallback listener) {
        this.dao = dao;
        this.api = api;
        this.listener = listener;
        this.paused = false;
        // A zero-count latch makes each countDown in loadHit a no-op until stopAndWait replaces
        // it.
        this.latch = new CountDownLatch(0);
        this.activeTasks = new AtomicInteger();
    }

    public void loadHit(ScheduleEntry hit) {
        activeTasks.incrementAndGet();

        // the stored batch is still valid while its validity window has not passed
        final long now = TimeUtil.serverNowSeconds();
        // A lastUpdatedSeconds of 0 means the batch was never fetched. The window is lastAccess seconds
        // long: lastUpdatedSeconds 1000 with lastAccess 3600 stays valid until now reaches 4600.
        boolean hitInDB = hit.lastUpdatedSeconds != 0L && now < hit.lastUpdatedSeconds + hit.lastAccess;
        if (hitInDB) {
            // The stored data is fresh, but nothing is delivered when the batch is already used or
            // isBatchCached does not find it in its region's hitIndexes; only a log line is
            // written.
            if (hit.used || !BatchManager.getInstance().isBatchCached(hit)) {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "<-- GetDataForBatch: Local data available for hit index: {}, batch : {} ", hit.retries, hit.channelId);
            } else {
                // batch is cached and not yet used, deliver the programs stored in the database
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "<-- GetDataForBatch: Batch is hit, sending data from DB to load mListener for hit index: {}, batch: {}", hit.retries, hit.channelId);
                // hit.channelId is bound as the BATCH_ID parameter, so this reads every stored
                // program row for this batch.
                List<ProgramData> programList = ((EpgDatabase) dao).queryPrograms("SELECT ID,NAME,TYPE,START_TIME,END_TIME,DURATION,CHANNEL_ID,SERIES_ID,SERIES_NAME,IS_RECORDING_ENABLED,SUBCATEGORY FROM GDPROGRAM_DATA WHERE BATCH_ID=? ORDER BY 'CHANNEL_ID' COLLATE NOCASE ASC;", hit.channelId);
                List<List<ProgramItem>> result = EpgUtils.groupProgramsBy(hit.channelIds, programList);
                ((EpgManager) listener).onAdditionalPrograms(result, hit);
            }
        } else {
            // mark hit as being requested
            hit.onRequest = true;

            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "--> GetDataForBatch: Request server for regionId:{}, hit index: {}, batch: {}", hit.title, hit.retries, hit.channelId);

            // missing/old data, fetch the batch from the server
            try {
                // Any failure here, including a null response body turned into a SimpleException,
                // is caught below.
                ProgramResponse programsByBatch = fetchPrograms(hit.channelIds, hit.startSeconds, hit.durationSeconds);
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "<-- GetDataForBatch: Received program data from server for hit index: {}, batch: {}. Programs count: {}", hit.retries, hit.channelId, programsByBatch.programs.size());

                // An empty result is neither delivered nor stored.
                if (!CollectionUtils.isEmpty(programsByBatch.programs)) {
                    // Delivery comes before storePrograms, so the listener already has the
                    // programs if storing throws; that failure only reaches the log in the catch
                    // below.
                    if (BatchManager.getInstance().isBatchCached(hit) && !hit.used) {
                        // batch is cached and not yet used, deliver the programs to the listener
                        ((EpgManager) listener).onAdditionalPrograms(EpgUtils.groupProgramsBy(hit.channelIds, programsByBatch.programs), hit);
                    }
                    ((EpgDatabase) dao).storePrograms(programsByBatch.programs, hit);
                }
            } catch (Throwable t) {
                // Failures are logged and not rethrown, so loadHit carries on to the counter and
                // latch steps after this block.
                try {
                    RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "<-- GetDataForBatch: Error while loading data from server for hit index: {}, batch {}. {}", hit.retries, hit.channelId, t);
                } finally {
                    hit.onRequest = false;
                }
            }
            hit.onRequest = false;
        }

        // Runs whenever loadHit ends normally. With the default zero latch the countDown does
        // nothing; with a latch from stopAndWait, each finishing call brings the waiting caller
        // closer to release.
        activeTasks.decrementAndGet();
        latch.countDown();
    }

    /**
     * Pages through the server. Each request passes the number of programs gathered so far,
     * appends the returned page and records the server's total. The loop ends when the gathered
     * count equals that total or a page comes back empty. Example: pages of 100, 100 and 50 with a
     * total of 250 take three requests, passing 0, 100 and 200.
     */
    public ProgramResponse fetchPrograms(List<String> channels, long from, long duration) {
        final ProgramResponse response = new ProgramResponse();

        // All channel ids of the batch go in one request as a single joined string.
        final String batchCSV = CollectionUtils.join(channels);
        ProgramResponse batch;
        do {
            try {
                batch = api.getPrograms("EPG Batch", batchCSV, response.programs.size(), from, duration).execute().body();
                if (batch == null) {
                    throw new SimpleException(ErrorType.SERVER_ERROR);
                }

                response.programs.addAll(batch.programs);

                // Each page overwrites the total, so the latest page's value decides when the loop
                // ends.
                response.total = batch.total;
            } catch (Exception e) {
                // rethrow unchanged, checked exceptions included
                throw sneakyThrow(e);
            }
        }
        while (response.total != response.programs.size() && batch.programs.size() > 0);

        return response;
    }

    /**
     * Works on the static pool, so it removes queued tasks from every BatchLoader, not just this
     * one. Drained tasks are discarded without running, and tasks already running are left alone.
     */
    public final void cancelPending() {
        BlockingQueue<Runnable> queue = EXECUTOR.getQueue();
        if (queue.size() > 0) {
            final List<Runnable> pending = new ArrayList<>();
            int stopped = queue.drainTo(pending);
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "STOP DOWNLOAD BATCHES: All subsequent downloads paused. Total cancelled {}", stopped);
        } else {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "STOP DOWNLOAD BATCHES: Queue was empty, nothing to stop!");
        }
    }

    /**
     * Cancels queued work, then waits at most the given seconds for running loadHit calls. A new
     * latch is created with the current active count, and each finishing call counts it down.
     * Example: with 2 active calls, the latch starts at 2 and the wait ends after both finish or
     * when the time runs out.
     */
    public void stopAndWait(int seconds) {
        cancelPending();
        if (activeTasks.get() == 0) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "Stop and wait called, but no active tasks. Batch Loader is idle.");
            return;
        }

        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "Stop and wait called, but {} threads are still busy. Waiting for them to end.", activeTasks.get());
        latch = new CountDownLatch(activeTasks.get());
        try {
            // bounded wait, so busy tasks can't block the caller forever
            latch.await(seconds, TimeUnit.SECONDS);
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "All threads are stopped, Batch Loader is idle.");
        } catch (InterruptedException e) {
            // Reached only when the waiting thread is interrupted.
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.WARN, "Stop and wait called, waited for {}, but still {} threads are running. Can't wait forever, something is wrong, app might crash...", seconds, activeTasks.get());
        }
    }

    /**
     * The cast to T is erased at runtime, so the throw passes the original exception through
     * unwrapped while the compiler treats it as unchecked. The RuntimeException return type lets
     * callers write throw sneakyThrow(e); the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Makes pool threads named EpgLoader-1, EpgLoader-2 and so on, in a shared counter order. Each
     * thread is non-daemon, has normal priority and joins the security manager's thread group, or
     * else the group of the thread that built the factory.
     */
    public static class LoaderThreadFactory implements ThreadFactory {
        public final AtomicInteger threadCounter;
        public final ThreadGroup group;
        public final String namePrefix;

        public LoaderThreadFactory() {
            this.threadCounter = new AtomicInteger(1);
            SecurityManager s = System.getSecurityManager();
            this.group = s != null ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            this.namePrefix = "EpgLoader-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 leaves the thread at the platform's default stack size.
            Thread t = new Thread(group, r, namePrefix + threadCounter.getAndIncrement(), 0);
            // New threads inherit daemon status and priority from the thread that creates them.
            // These are reset so loader threads keep the JVM running and run at normal priority.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }

            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }

    public interface BatchCallback {
        void onAdditionalPrograms(List<List<ProgramItem>> programs, ScheduleEntry schedule);
    }
}
