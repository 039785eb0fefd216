package app.search;

import androidx.leanback.widget.SearchBar;

/**
 * Forwards search bar events to the search layout.
 */
public class SearchBarListener implements SearchBar.SearchBarListener {
    public final SearchLayout views;

    public SearchBarListener(SearchLayout views) {
        this.views = views;
    }

    @Override
    public void onKeyboardDismiss(String text) {
        views.searchBarListener.onKeyboardDismiss(text);
    }

    @Override
    public void onSearchQueryChange(String text) {
        views.searchBarListener.onSearchQueryChange(text);
    }

    @Override
    public void onSearchQuerySubmit(String text) {
        // The query is recorded before the layout hears of the change. The other two pass text straight
        // to searchBarListener.
        views.listener.search(text);
        views.onQueryChanged(text);
    }
}
