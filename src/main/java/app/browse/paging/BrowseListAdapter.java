package app.browse.paging;

import app.content.PagedLoader;
import app.tv.cards.EmptyHolder;

import androidx.leanback.widget.ArrayObjectAdapter;

/**
 * Keeps a placeholder item in the row adapter.
 */

public abstract class BrowseListAdapter extends PagedLoader {
    public ArrayObjectAdapter adapter;
    public EmptyHolder placeholder;

    public BrowseListAdapter(ArrayObjectAdapter adapter) {
        this.adapter = adapter;
        this.placeholder = new EmptyHolder();
    }

    /**
     * The batch size is the adapter's current size, not a fixed number.
     */
    @Override
    public int getBatchSize() {
        return adapter.size();
    }

    public void removePlaceholder() {
        adapter.remove(placeholder);
    }

    /**
     * The placeholder is added only when the lookup returns a negative value. removePlaceholder takes
     * it out again.
     */
    public void ensurePlaceholder() {
        if (adapter.indexOf(placeholder) < 0) {
            adapter.add(placeholder);
        }
    }
}
