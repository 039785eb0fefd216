/*
 * Forwards per-thumbnail load results to a replaceable ThumbnailListener and passes loadMode 1 to
 * the parent, which prefetches to Fresco's disk cache. The listener field is public and may be
 * null or reassigned.
 */
package app.seek;

import com.facebook.datasource.DataSource;
import com.symerex.visualseek.MobiVisualSeek;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ListenerRequestHandler extends PrefetchRequestHandler {
    public ThumbnailListener listener;

    public interface ThumbnailListener {
        void onFailed(String str, int i);

        void onLoaded(List<Integer> list);
    }

    public ListenerRequestHandler(String url, MobiVisualSeek owner, ThumbnailListener listener, ConcurrentHashMap<String, DataSource<Void>> map) {
        super(url, owner, 1, map);
        this.listener = listener;
    }

    @Override
    public void onLoaded(List<Integer> loadedIndexes) {
        // The field is read once into a local, so the null check and the call use the same object
        // even if the field is swapped meanwhile.
        ThumbnailListener listener = this.listener;
        if (listener != null) {
            listener.onLoaded(loadedIndexes);
        }
    }

    @Override
    public void onFailed(String url, int index) {
        ThumbnailListener listener = this.listener;
        if (listener != null) {
            listener.onFailed(url, index);
        }
    }
}
