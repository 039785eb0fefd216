/*
 * Bridges a SearchView to search: each text change is pushed to a subscriber, and a submit opens
 * suggestions for the entered text.
 */
package app.ui.search;

import android.widget.SearchView;

import rx.Subscriber;

import com.symerex.client.connect.mobile.search.SearchActivity;

public class SearchQueryListener implements SearchView.OnQueryTextListener {

    public final SearchActivity.SearchQueryObserver fragmentHolder;
    public final Subscriber subscriber;

    public SearchQueryListener(SearchActivity.SearchQueryObserver holder, Subscriber observer) {
        this.fragmentHolder = holder;
        this.subscriber = observer;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        SearchActivity.openSuggestions(fragmentHolder.activity, text);
        // Returning false lets the SearchView also run its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // Text is emitted only while the subscriber is still subscribed; returning true marks the
        // change as handled.
        if (!this.subscriber.isUnsubscribed()) {
            this.subscriber.onNext(text);
        }
        return true;
    }
}
