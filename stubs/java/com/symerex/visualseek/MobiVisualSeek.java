// Stand-in for the maker's visual-seek (seek-thumbnail) library, which no registry serves.
// This is the base of the app's thumbnail models (app.seek.NetworkThumbnailSeek and
// StaticThumbnailSeek): it keeps the model's settings and thumbnail list and runs the prefetch
// passes through the app's loaders (app.seek.ListenerRequestHandler with ShortRetryListener and
// LongRetryListener). Members are the ones the app uses.
package com.symerex.visualseek;

import android.content.Context;
import android.os.SystemClock;

import app.seek.CallbackSeekLoader;
import app.seek.ListenerRequestHandler;
import app.seek.LongRetryListener;
import app.seek.PrefetchRequestHandler;
import app.seek.SeekCallback;
import app.seek.SeekHolder;
import app.seek.ShortRetryListener;
import app.seek.ThumbEntry;
import app.seek.TimeSource;

import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import kotlin.Pair;

/**
 * A thumbnail model for one piece of media. Thumbnail times are in seconds: absolute for live and
 * recordings, from the start for VOD. Subclasses fill {@link #items} and then call
 * {@link #loadAt(Long)}.
 *
 * Loading runs in passes. The first pass prefetches the thumbnails around the playback position;
 * when more remain (phase above 0) a second pass takes all of them. While live media is still
 * airing, passes repeat so that thumbnails made since are picked up. {@link #release()} sets the
 * phase below 0, which ends the passes.
 */
public abstract class MobiVisualSeek {
    /**
     * Seconds between thumbnails until the server's list says otherwise.
     */
    public static final int DEFAULT_INTERVAL_SECONDS = 6;

    /**
     * Seconds of thumbnails prefetched on each side of the position.
     */
    public static final int PREFETCH_SECONDS = 60;

    /**
     * Least time between two passes over every thumbnail.
     */
    public static final long PASS_GAP_MILLIS = 30000L;

    /**
     * Where the thumbnail images are: urlTemplate has a {FILENAME} token.
     */
    public static class Config {
        public final String urlTemplate;

        public Config(String urlTemplate) {
            this.urlTemplate = urlTemplate;
        }
    }

    public final Context appContext;
    /**
     * The playback position in milliseconds.
     */
    public final TimeSource clock;
    public final Config config;
    /**
     * The media's thumbnail url (the media tag) and, for recordings of a live channel, the
     * channel's image template, used for thumbnails newer than the timeshift window.
     */
    public final Pair<String, String> nameAndType;
    public final String name;
    public SeekCallback progressListener;
    /**
     * An optional second listener, set by the view that shows the thumbnails.
     */
    public SeekCallback listener;
    public final MobiVisualSeekProvider.VS_MEDIA_TYPE mediaType;
    /**
     * "live", "catchup", "recordings" or "vod".
     */
    public final String mediaClass;
    /**
     * The same value as mediaClass, under the name the overlay reads.
     */
    public final String contentType;
    /**
     * Start of the media in milliseconds (0 for VOD).
     */
    public final long startTime;
    /**
     * Length of the media in milliseconds.
     */
    public final int windowMillis;
    /**
     * The live timeshift window in seconds, or -1.
     */
    public final int thumbWidth;
    /**
     * Seconds between two thumbnails.
     */
    public int itemsPerPage = DEFAULT_INTERVAL_SECONDS;
    public int totalItems;
    /**
     * Number of thumbnails prefetched on each side of the position.
     */
    public int prefetchWindow;
    public final List<ThumbEntry> items = Collections.synchronizedList(new ArrayList<>());
    /**
     * Times loaded by the loaders and not yet merged; guarded by the list itself.
     */
    public final List<Integer> pendingTimes = new ArrayList<>();
    private final TreeSet<Integer> loadedTimes = new TreeSet<>();
    /**
     * Image urls by thumbnail time.
     */
    public final ConcurrentSkipListMap<Integer, String> urlCache = new ConcurrentSkipListMap<>();
    public final ConcurrentHashMap<String, DataSource<Void>> sources = new ConcurrentHashMap<>();
    public PrefetchRequestHandler requestHandler;
    public CallbackSeekLoader seekLoader;
    public int phase;
    public int progress;
    public boolean started;
    private long lastFullPass = -PASS_GAP_MILLIS;

    public MobiVisualSeek(Context context, TimeSource clock, Pair<String, String> nameAndType, String imageTemplate,
            SeekCallback listener, int startSeconds, int durationSeconds, MobiVisualSeekProvider.VS_MEDIA_TYPE mediaType,
            int timeshiftSeconds) {
        this.appContext = context != null ? context.getApplicationContext() : null;
        this.clock = clock;
        this.nameAndType = nameAndType;
        this.name = nameAndType != null ? nameAndType.getFirst() : null;
        this.config = new Config(imageTemplate);
        this.progressListener = listener;
        this.startTime = startSeconds * 1000L;
        this.windowMillis = durationSeconds * 1000;
        this.thumbWidth = timeshiftSeconds;
        this.mediaType = mediaType;
        this.mediaClass = mediaClassOf(mediaType, timeshiftSeconds, this.name);
        this.contentType = this.mediaClass;
    }

    private static String mediaClassOf(MobiVisualSeekProvider.VS_MEDIA_TYPE mediaType, int timeshiftSeconds, String url) {
        // Only live channels pass a timeshift window, also when a recording of them plays
        if (timeshiftSeconds >= 0) {
            return "live";
        }
        if (mediaType == MobiVisualSeekProvider.VS_MEDIA_TYPE.VOD) {
            return "vod";
        }
        if (mediaType == MobiVisualSeekProvider.VS_MEDIA_TYPE.RECORDING) {
            return "recordings";
        }
        return url != null && url.contains("catchup") ? "catchup" : "live";
    }

    /**
     * The url the model's thumbnail list is read from.
     */
    public abstract String getMediaTag();

    /**
     * Makes sure the image pipeline the loaders use is up.
     */
    public void setup() {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(appContext);
        }
    }

    /**
     * Number of thumbnails prefetched on each side of the position, from the interval.
     */
    public void computePageSize() {
        int perSide = Math.max(1, PREFETCH_SECONDS / Math.max(1, itemsPerPage));
        prefetchWindow = Math.min(perSide, items.size());
    }

    /**
     * Starts the first pass, around the thumbnail at the given position (milliseconds).
     */
    public synchronized void loadAt(Long positionMillis) {
        if (phase < 0 || items.isEmpty()) {
            return;
        }
        if (prefetchWindow == 0) {
            computePageSize();
        }
        boolean vod = "vod".equalsIgnoreCase(mediaClass);
        int seconds = (int) (positionMillis.longValue() / 1000L);
        int from;
        int to;
        int step;
        if (vod) {
            // VOD loaders take seconds and divide them by the interval
            step = itemsPerPage;
            from = seconds - prefetchWindow * step;
            to = Math.min(seconds + prefetchWindow * step, (items.size() - 1) * step);
        } else {
            int index = indexAt(seconds);
            step = 1;
            from = index - prefetchWindow;
            to = index + prefetchWindow;
        }
        phase = (from > 0 || to < lastIndex(vod)) || isAiring() ? 1 : 0;
        progress = 0;
        seekLoader = new CallbackSeekLoader(new SeekHolder(this));
        requestHandler = new ListenerRequestHandler(getMediaTag(), this, new ShortRetryListener(this), sources);
        requestHandler.prefetchRange(from, to, step);
    }

    /**
     * The next pass: every thumbnail. Runs when the seek loader is released.
     */
    public synchronized void loadAll() {
        if (phase < 0) {
            closeSources();
            return;
        }
        if (items.isEmpty()) {
            return;
        }
        // Every loaded thumbnail schedules a release, so the loader is armed again at once and
        // passes closer together than the gap are skipped.
        seekLoader = new CallbackSeekLoader(new SeekHolder(this));
        long now = SystemClock.elapsedRealtime();
        if (now - lastFullPass < PASS_GAP_MILLIS) {
            return;
        }
        lastFullPass = now;
        boolean vod = "vod".equalsIgnoreCase(mediaClass);
        phase = isAiring() ? 1 : 0;
        PrefetchRequestHandler handler = new ListenerRequestHandler(getMediaTag(), this, new LongRetryListener(this), sources);
        handler.prefetchRange(0, lastIndex(vod), vod ? itemsPerPage : 1);
    }

    private int lastIndex(boolean vod) {
        return vod ? (items.size() - 1) * itemsPerPage : items.size() - 1;
    }

    private boolean isAiring() {
        return "live".equalsIgnoreCase(mediaClass) && clock.getTimeMillis() < startTime + windowMillis;
    }

    /**
     * Index of the last thumbnail at or before the time, or 0.
     */
    private int indexAt(int seconds) {
        synchronized (items) {
            int index = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).time > seconds) {
                    break;
                }
                index = i;
            }
            return index;
        }
    }

    /**
     * Moves the pending times into the loaded ones. When every thumbnail is loaded, the callback
     * (the progress listener when null) hears onReset.
     */
    public void mergePending(SeekCallback callback) {
        boolean complete;
        synchronized (pendingTimes) {
            synchronized (loadedTimes) {
                loadedTimes.addAll(pendingTimes);
                complete = !pendingTimes.isEmpty() && loadedTimes.size() >= items.size();
            }
            pendingTimes.clear();
        }
        SeekCallback target = callback != null ? callback : progressListener;
        if (complete && target != null) {
            target.onReset();
        }
    }

    public int loadedCount() {
        synchronized (loadedTimes) {
            return loadedTimes.size();
        }
    }

    public float loadedFraction() {
        int total = items.size();
        return total == 0 ? 0f : Math.min(1f, loadedCount() / (float) total);
    }

    /**
     * Reports the loaded share to the listeners after a batch of count thumbnails.
     */
    public static void advanceProgress(MobiVisualSeek seek, int count) {
        if (count <= 0) {
            return;
        }
        float fraction = seek.loadedFraction();
        SeekCallback progressListener = seek.progressListener;
        if (progressListener != null) {
            progressListener.onProgress(fraction);
        }
        SeekCallback listener = seek.listener;
        if (listener != null) {
            listener.onProgress(fraction);
        }
    }

    /**
     * The image url for a position: seconds for VOD, milliseconds from the start otherwise. The
     * thumbnail at or before it is taken; null when none has been requested yet.
     */
    public String getThumbnailUrl(int position) {
        int seconds = "vod".equalsIgnoreCase(mediaClass) ? position : (int) ((startTime + position) / 1000L);
        Map.Entry<Integer, String> entry = urlCache.floorEntry(seconds);
        return entry != null ? entry.getValue() : null;
    }

    private void closeSources() {
        for (DataSource<Void> source : sources.values()) {
            source.close();
        }
        sources.clear();
    }

    /**
     * Ends the passes and drops every request in flight.
     */
    public synchronized void release() {
        phase = -1;
        CallbackSeekLoader loader = seekLoader;
        if (loader != null) {
            loader.release();
        }
        closeSources();
    }
}
