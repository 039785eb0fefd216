package app.seek;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.symerex.visualseek.MobiVisualSeek;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Prefetches the thumbnails around the point the user scrubs to. Each call replaces the pending
 * one, so only the point where scrubbing rests is fetched.
 */
public class ThumbnailPrefetcher {

    /**
     * Milliseconds the scrub position must rest before its thumbnails are fetched.
     */
    public static final long DELAY_MILLIS = 300L;

    public final MobiVisualSeek seek;
    /**
     * Thumbnails fetched on each side of the point.
     */
    public final int window;
    public Timer timer;

    public ThumbnailPrefetcher(MobiVisualSeek seek, int window) {
        this.seek = seek;
        this.window = Math.max(1, window);
    }

    /**
     * seconds is the key of the model's url cache: from the start for VOD, absolute otherwise.
     */
    public synchronized void prefetch(final int seconds) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                for (String url : urlsAround(seconds)) {
                    Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(url), null);
                }
            }
        }, DELAY_MILLIS);
    }

    public final List<String> urlsAround(int seconds) {
        List<String> urls = new ArrayList<>();
        int before = 0;
        for (Map.Entry<Integer, String> entry : seek.urlCache.headMap(seconds, true).descendingMap().entrySet()) {
            if (before++ >= window) {
                break;
            }
            urls.add(entry.getValue());
        }
        int after = 0;
        for (Map.Entry<Integer, String> entry : seek.urlCache.tailMap(seconds, false).entrySet()) {
            if (after++ >= window) {
                break;
            }
            urls.add(entry.getValue());
        }
        return urls;
    }
}
