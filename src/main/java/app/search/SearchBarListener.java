package app.search;

import androidx.leanback.widget.SearchBar;

/**
 * Forwards search bar events to the search layout.
 */
public class SearchBarListener implements SearchBar.k {
    public final SearchLayout views;

    public SearchBarListener(SearchLayout views) {
        this.views = views;
    }

    @Override
    public void a(String text) {
        views.searchBarListener.a(text);
    }

    @Override
    public void b(String text) {
        views.searchBarListener.b(text);
    }

    @Override
    public void c(String text) {
        // The query is recorded before the layout hears of the change. a and b pass text straight
        // to searchBarListener.
        views.listener.search(text);
        views.onQueryChanged(text);
    }
}
