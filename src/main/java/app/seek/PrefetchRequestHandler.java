/*
 * Turns ranges of thumbnail positions into Fresco prefetch requests and reports each finished
 * request by entry time. prefetchRange walks positions through prepareThumbnail, which resolves
 * entries of segments to URLs and records them in indexByUrl and the seek's urlCache. It then
 * issues a prefetch for every recorded URL: to the bitmap cache in loadMode 0 or the disk cache in
 * loadMode 1. onLoadResult removes a URL from indexByUrl and hands its time to the abstract
 * onLoaded or onFailed, so the map holds only requests still awaiting a result.
 */
package app.seek;

import android.net.Uri;
import android.util.Log;

import app.track.model.StringUtils;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.symerex.visualseek.MobiVisualSeek;
import com.symerex.visualseek.MobiVisualSeekProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PrefetchRequestHandler extends SeekLoader {
    /**
     * URL to entry time for each request still awaiting a result; entries are added in
     * prepareThumbnail and removed in onLoadResult.
     */
    public final Map<String, Integer> indexByUrl = new ConcurrentHashMap<>();

    public abstract void onFailed(String str, int i);

    public abstract void onLoaded(List<Integer> list);

    public PrefetchRequestHandler(String url, MobiVisualSeek owner, int loadMode, ConcurrentHashMap<String, DataSource<Void>> map) {
        super(owner, loadMode, map);
        Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * step may be negative to walk downward from from to to; from is floored at 0 before either
     * walk.
     */
    public void prefetchRange(int from, int to, int step) {
        DataSource<Void> dataSource;
        if (from < 0) {
            from = 0;
        }
        if (this.seek != null && this.segments != null && !this.segments.isEmpty()) {
            // Forward ranges are clamped to the known thumbnails, except for VOD
            if (!this.seek.mediaClass.equalsIgnoreCase("vod") && step > 0) {
                // E.g. with 10 segments, to 25 becomes 9 and to -3 becomes 0.
                to = Math.max(Math.min(to, this.segments.size() - 1), 0);
            }
            if (step > 0) {
                while (from <= to) {
                    prepareThumbnail(from);
                    from += step;
                }
            } else {
                while (from >= to) {
                    prepareThumbnail(from);
                    from += step;
                }
            }
            // Every URL still in indexByUrl is requested, including ones recorded by earlier calls
            // that have not reported back yet.
            Iterator<Map.Entry<String, Integer>> it = this.indexByUrl.entrySet().iterator();
            while (it.hasNext()) {
                String url = it.next().getKey();
                if (this.loadMode == 0) {
                    ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
                    builder.setRequestPriority(Priority.HIGH);
                    builder.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH);
                    ImageRequest request = builder.build();
                    dataSource = Fresco.getImagePipeline().prefetchToBitmapCache(request, null);
                } else if (this.loadMode != 1) {
                    throw new IllegalArgumentException("ImagePrefetchRequestHandler can't use provided prefetch mechanism: " + this.loadMode);
                } else {
                    ImagePipeline pipeline = Fresco.getImagePipeline();
                    ImageRequest imageRequest = ImageRequest.fromUri(url);
                    dataSource = pipeline.prefetchToDiskCache(imageRequest, null, Priority.MEDIUM);
                }
                dataSource.subscribe(new LoaderSubscriber(this, url), CallerThreadExecutor.getInstance());
                // Kept by URL when dataSources exists, replacing any earlier source for the same
                // URL.
                if (this.dataSources != null) {
                    this.dataSources.put(url, dataSource);
                }
            }
            return;
        }
        Log.d("x", "mThumbnailObjects is empty. do not make any request on submitRequest");
    }

    public final void prepareThumbnail(int index) {
        if (this.seek == null) {
            Log.d("x", "mMobiVisualSeek is null ");
            return;
        }
        int position = index;
        // For VOD the index is a time divided by stepSize to get the list position, e.g. 120 with
        // stepSize 6 gives position 20; other classes use the index directly.
        if (this.seek.mediaClass.equalsIgnoreCase("vod")) {
            position = index / this.stepSize;
        }
        ThumbEntry entry;
        // The bounds check and the lookup happen together under the seek's monitor.
        synchronized (this.seek) {
            if (!isValidIndex(position)) {
                Log.d("x", "index is invalid. index : " + index);
                return;
            }
            entry = this.segments.get(position);
        }
        if (entry != null) {
            MobiVisualSeek target = this.seek;
            boolean isLatest = "live".equals(target.mediaClass) && MobiVisualSeekProvider.VS_MEDIA_TYPE.RECORDING == target.mediaType;
            // Only live recordings with a non-empty second element of nameAndType pick a template
            // per entry; every other case uses config.urlTemplate.
            if (!isLatest || target.nameAndType == null || !StringUtils.isNotEmpty(target.nameAndType.getSecond())) {
                MobiVisualSeek target2 = this.seek;
                String urlTemplate = target2.config.urlTemplate;
                String url = urlTemplate.replace("{FILENAME}", entry.fileName);
                this.indexByUrl.put(url, Integer.valueOf(entry.time));
                if (this.seek.urlCache != null) {
                    this.seek.urlCache.put(entry.time, url);
                }
                return;
            }
            // Thumbnails newer than the thumbnail window use the alternate URL template
            MobiVisualSeek target3 = this.seek;
            int time2 = entry.time;
            long nowSeconds = target3.clock.getTimeMillis() / 1000;
            // Entries newer than now minus thumbWidth seconds use the alternate template. E.g. at
            // now 10000 s with thumbWidth 300, time 9800 uses it and 9600 uses the default.
            String urlTemplate2 = time2 > nowSeconds - target3.thumbWidth ? target3.nameAndType.getSecond() : target3.config.urlTemplate;
            String url2 = urlTemplate2.replace("{FILENAME}", entry.fileName);
            this.indexByUrl.put(url2, Integer.valueOf(entry.time));
            if (this.seek.urlCache != null) {
                this.seek.urlCache.put(entry.time, url2);
            }
        }
    }

    @Override
    public void onLoadResult(String url, boolean success) {
        // Removing before dispatch makes a result for an unknown or already reported URL a no-op.
        Integer loadedIndex = this.indexByUrl.remove(url);
        if (loadedIndex != null) {
            if (success) {
                onLoaded(Collections.singletonList(loadedIndex));
            } else {
                onFailed(url, loadedIndex.intValue());
            }
        }
    }

    public boolean isValidIndex(int index) {
        return this.segments != null && !this.segments.isEmpty() && index >= 0 && index < this.segments.size();
    }
}
