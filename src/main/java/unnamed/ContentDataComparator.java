/*
 * Orders ContentData items by channel id through StringUtils.compareValues. Kinds 0 and 1 compare
 * the same way, and any other kind throws a NullPointerException. The casts to Comparable mean
 * that a channel id value that is not Comparable fails with ClassCastException.
 */
package unnamed;

import com.symerex.client.connect.core.datasources.ContentData;

import app.track.model.StringUtils;

import java.util.Comparator;

public final class ContentDataComparator<T> implements Comparator<T> {
    public final int kind;

    public ContentDataComparator(int i) {
        this.kind = i;
    }

    @Override
    public final int compare(T t, T t2) {
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                return StringUtils.compareValues((Comparable) ((ContentData) t).getChannelId(), (Comparable) ((ContentData) t2).getChannelId());
            }
            throw null;
        }
        return StringUtils.compareValues((Comparable) ((ContentData) t).getChannelId(), (Comparable) ((ContentData) t2).getChannelId());
    }
}
