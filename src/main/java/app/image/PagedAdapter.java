/*
 * Base list adapter that can show items in steps of 20 rather than all at once.
 */
package app.image;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class PagedAdapter<T> extends BaseAdapter {

    public Context context;
    public List<T> items;
    public boolean paged;
    public int loadedCount;

    public PagedAdapter(Context context, List<T> items, boolean paged) {
        this.context = context;
        this.items = items;
        this.paged = paged;

        resetCount();
    }

    public void loadMore() {
        // Example with 45 items: 20, then 40, then 45, then stays 45. Needs a non-null list.
        loadedCount += Math.min(items.size() - loadedCount, 20);
    }

    public void resetCount() {
        loadedCount = (items == null) ? 0 : Math.min(20, items.size());
    }

    @Override
    public int getCount() {
        // A null list counts as 0, and an adapter that is not paged shows every item.
        return (items == null) ? 0 : (paged) ? loadedCount : items.size();
    }

}
