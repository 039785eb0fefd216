package app.browse.paging;

import app.content.PagedLoader;
import app.tv.cards.EmptyHolder;

import r.m.s.d_2;

/**
 * Keeps a placeholder item in the row adapter.
 */

public abstract class BrowseListAdapter extends PagedLoader {
    public d_2 adapter;
    public EmptyHolder placeholder;

    public BrowseListAdapter(d_2 adapter) {
        this.adapter = adapter;
        this.placeholder = new EmptyHolder();
    }

    /**
     * The batch size is the adapter's current size, not a fixed number.
     */
    @Override
    public int getBatchSize() {
        return adapter.a();
    }

    public void addPlaceholder() {
        adapter.c(placeholder);
    }

    /**
     * The placeholder is added only when the lookup returns a negative value. addPlaceholder adds
     * it without checking.
     */
    public void ensurePlaceholder() {
        if (adapter.b(placeholder) < 0) {
            adapter.a(placeholder);
        }
    }
}
