/*
 * Delivers the single result of a suggestion lookup of one type to the fragment, then
 * unsubscribes.
 */
package app.ui.search.suggestion;

import rx.SingleSubscriber;

import com.symerex.client.connect.core.search.suggestion.SuggestionProvider;
import com.symerex.client.connect.mobile.search.suggestion.SuggestionFragment;

import java.util.List;

public class SuggestionSubscriber extends SingleSubscriber<List> {
    public final SuggestionFragment fragment;
    public final SuggestionProvider.Type type;

    public SuggestionSubscriber(SuggestionFragment frag, SuggestionProvider.Type type) {
        this.fragment = frag;
        this.type = type;
    }

    @Override
    public void onSuccess(List result) {
        this.fragment.applySuggestions(result, this.type);
        unsubscribe();
    }

    @Override
    public void onError(Throwable throwable) {
        // Errors reach the fragment as a null list for the same type, so it must accept null
        // suggestions.
        this.fragment.applySuggestions(null, this.type);
        unsubscribe();
    }
}
