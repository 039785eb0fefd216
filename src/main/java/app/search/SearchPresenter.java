/*
 * Keeps the recent-search history and its list adapter together and records submitted queries. The
 * constructor creates a SearchHistory whose load callback replaces the adapter's items in place
 * and refreshes the list. search adds each non-empty query to that history and sends an analytics
 * event only when the query differs from the previous one.
 */
package app.search;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.browse.SearchEvent;
import com.symerex.client.connect.core.login.ProfileManager;

import app.analytics.RemoteLogHub;
import app.content.Preferences;
import app.di.AppComponent;
import app.profile.search.SearchHistory;
import app.profile.search.SearchListener;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchPresenter {
    public SearchHistory suggestionLoader;
    public RecentSearchAdapter adapter;
    /**
     * The last query that produced a SearchEvent; null until the first search.
     */
    public String lastQuery;

    public SearchPresenter(QueryListener queryListener) {
        SearchListener suggestionListener = new SearchListener() {
            @Override
            public void onRecentSearchesLoaded(List<String> suggestions) {
                // replace the adapter's items with the loaded recent searches
                RecentSearchAdapter recentAdapter = SearchPresenter.this.adapter;
                // The loaded list is copied before items is cleared, so the update still works
                // even if suggestions is the adapter's own list.
                ArrayList<String> loaded = new ArrayList<>(suggestions);
                recentAdapter.items.clear();
                recentAdapter.items.addAll(loaded);
                recentAdapter.notifyDataSetChanged();
            }
        };
        ProfileManager profile = ((AppComponent.RestClientComponent)AppManager.component).getProfileManager();
        suggestionLoader = new SearchHistory(profile, Preferences.getInstance(), suggestionListener);
        // The adapter starts with the history's current recent searches; later loads arrive
        // through the listener above.
        adapter = new RecentSearchAdapter(queryListener, suggestionLoader.getRecentSearches());
    }

    public void search(String query) {
        if (StringUtils.isEmpty((CharSequence) query)) {
            return;
        }

        // A repeated query sends no second event but is still added to history, so searching
        // "news" twice gives one SearchEvent and two addRecentSearch calls.
        if (!query.equals(lastQuery)) {
            RemoteLogHub.getInstance().eventBus.events.onNext(new SearchEvent(query));
            lastQuery = query;
        }

        suggestionLoader.addRecentSearch(query);
    }

    public interface QueryListener {
        public void onQuery(String query);
    }
}
