/*
 * Voice variant of SearchLayout: it also finds the speech orb and hides the overlay's voice text
 * and image as soon as it is built. Both overrides skip the parent versions. onQueryChanged
 * switches between the no-results text and the recent list instead of passing the query to the
 * saved listener, and updateSearchInfo sets the overlay without any spoken announcement.
 */
package app.search;

import android.view.View;

import androidx.leanback.widget.SpeechOrbView;

import com.symerex.client.connect.core.AppManager;

import app.animation.ViewIds;

/**
 * Extended {@link SearchLayout} corresponding to voice based search.
 */
public class VoiceSearchLayout extends SearchLayout {

    /**
     * Null when the layout has no view with this id.
     */
    public SpeechOrbView speechOrbView;

    public VoiceSearchLayout(View rootView, SearchPresenter listener) {
        super(rootView, listener);
        speechOrbView = rootView.findViewById(ViewIds.lb_search_bar_speech_orb);
        View v = searchInfoOverlay.findViewById(ViewIds.textview_voice_overlay);
        v.setVisibility(View.INVISIBLE);
        View iv = searchInfoOverlay.findViewById(ViewIds.imageview_voice_overlay);
        iv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onQueryChanged(String query) {
        // Show recents when the no-results text is visible, otherwise post to the search bar
        if (noResultsView.getVisibility() == View.VISIBLE) {
            // Leaves the no-results state by showing the recent searches. Neither branch updates
            // showingNoResults or calls the captured listener.
            hideNoResults();
            recentSearchContainer.setVisibility(View.VISIBLE);
        } else {
            requestSearchBarFocus();
        }
    }

    @Override
    public void updateSearchInfo() {
        if (hasOverlayBeenShown()) {
            searchInfoOverlay.setVisibility(View.GONE);
            if (listener.adapter.getCount() > 0) {
                // Calls requestSearchBarFocus only when the recent-search adapter has at least one
                // item.
                requestSearchBarFocus();
            }
        } else if (!AppManager.coreManager.getAccessibilityHelper().isEnabled()) {
            // When accessibility is enabled and the overlay is unseen, no branch runs, so the
            // overlay keeps its current visibility.
            searchInfoOverlay.setVisibility(View.VISIBLE);
            requestSearchBarFocus();
        }
    }
}
