package app.seek;

import com.facebook.datasource.DataSource;
import com.symerex.visualseek.MobiVisualSeek;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the loaders that prefetch a model's thumbnails. loadMode 0 loads into the bitmap cache,
 * 1 into the disk cache.
 */
public abstract class SeekLoader {
    public MobiVisualSeek seek;
    public final int loadMode;
    public final List<ThumbEntry> segments;
    /**
     * Seconds between two thumbnails; VOD positions are divided by it.
     */
    public final int stepSize;
    public final ConcurrentHashMap<String, DataSource<Void>> dataSources;

    public SeekLoader(MobiVisualSeek owner, int loadMode, ConcurrentHashMap<String, DataSource<Void>> map) {
        this.seek = owner;
        this.loadMode = loadMode;
        this.segments = owner.items;
        this.stepSize = Math.max(1, owner.itemsPerPage);
        this.dataSources = map;
    }

    public abstract void onLoadResult(String url, boolean success);
}
