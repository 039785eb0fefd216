package app.search;

import android.os.Bundle;
import android.view.View;

import app.track.model.StringUtils;

import androidx.leanback.widget.SpeechRecognitionCallback;

public class SearchFragment2 extends SearchFragment {

    /**
     * Set in onStart when the query already holds text. The first onQueryTextChange consumes it,
     * and until then refreshEmptyState is skipped.
     */
    public boolean suppressNextQuery;
    public VoiceSearchLayout searchLayout;

    @Override
    public String getScreenName() {
        return "Search";
    }

    @Override
    public androidx.leanback.app.SearchSupportFragment createSearchSupportFragment() {
        return new SearchRowPresenter();
    }

    @Override
    public void refreshEmptyState() {
        // While a skip is pending the empty state is left as it is.
        if (!suppressNextQuery) {
            super.refreshEmptyState();
        }
    }

    @Override
    public SearchLayout createViewHolder(View root, SearchPresenter presenter) {
        // Also kept as VoiceSearchLayout so onStart can reach speechOrbView.
        searchLayout = new VoiceSearchLayout(root, presenter);
        return searchLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set a callback that does nothing.
        searchSupportFragment.setSpeechRecognitionCallback(new SpeechRecognitionCallback() {
            @Override
            public void recognizeSpeech() {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so it replaces whatever the base set there.
        queryThrottle.delayMillis = 1000;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        // Skip one query change after onStart when the search bar already held a query.
        if (!suppressNextQuery) {
            super.onQueryTextChange(newQuery);
            return true;
        } else {
            // Cleared on the first change, so exactly one change is skipped; true is returned
            // either way.
            suppressNextQuery = false;
            return true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without a view nothing below runs, including the overlay update.
        if (getView() == null) {
            return;
        }
        if (StringUtils.hasText(query)) {
            suppressNextQuery = true;
        }

        // Hide the speech orb.
        if (searchLayout.speechOrbView != null) {
            searchLayout.speechOrbView.setVisibility(View.GONE);
        }

        // Submit the pending query, otherwise pass an empty query.
        if (flowAction != null) {
            // Posted so the pending query is submitted after onStart returns.
            mainHandler.post(this::submitPendingQuery);
        } else {
            searchSupportFragment.setSearchQuery("", false);
        }
        // Show the search info overlay.
        searchLayout.updateSearchInfo();
    }

    @Override
    public void requestSearchResults() {
        // Intentionally empty.
    }

    @Override
    public void onQuery(String queryStr) {
        viewHolder.hideRecentContainer();
        // Perform a search and populate search results (cards and suggestions) below search bar.
        searchPresenter.search(queryStr);
        // Updates search bar text.
        searchSupportFragment.setSearchQuery(queryStr, true);
        // Set only after the search has been started and the bar text updated.
        resultsPending = true;
        viewHolder.requestSearchBarFocus();
    }

    /**
     * Leanback search fragment with an empty {@code startRecognition()}.
     */
    public static class SearchRowPresenter extends androidx.leanback.app.SearchSupportFragment {

        public SearchRowPresenter() {
            super();
        }

        @Override
        public void startRecognition() {
            // do nothing
        }
    }
}
