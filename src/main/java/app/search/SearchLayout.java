/*
 * Holds the search screen's views, found by id under one root view, and the methods that show or
 * hide the no-results text, the recent searches, the spinner and the info overlay. The constructor
 * binds the recent-search list to the presenter's adapter. It then reads the SearchBar's private
 * listener by reflection and keeps it before installing a SearchBarListener built on this object,
 * so onQueryChanged can still hand queries to the original listener. Whether the info overlay was
 * already seen is stored per profile in Preferences: dismissOverlay writes that flag, and
 * hasOverlayBeenShown reads it for updateSearchInfo.
 */
package app.search;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.SearchBar;
import androidx.leanback.widget.SearchEditText;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.profile.LocalProfileData;
import com.symerex.client.connect.core.profile.LocalProfiles;
import com.symerex.client.rest.data.Profile;

import app.animation.StringIds;
import app.animation.ViewIds;
import app.analytics.RemoteLogHub;
import app.content.AppUtils;
import app.content.Preferences;
import app.content.PurchaseDialogs;
import app.content.dictionary.Dictionary;
import app.track.model.StringUtils;

import java.lang.reflect.Field;

/**
 * View holder for the search screen layout. It also wraps the search bar's
 * private listener and includes the methods that update these views.
 */
public class SearchLayout {

    /**
     * Parent of quickSearchInfoOverlay, which the constructor looks up inside this view rather
     * than under the root.
     */
    public View searchInfoOverlay;
    public TextView noResultsView;
    public Button clearRecentButton;
    public SearchBar searchBar;
    public ProgressBar loadingSpinner;
    public View quickSearchInfoOverlay;
    /**
     * Recomputed on every onQueryChanged call; it is not set anywhere else in this class.
     */
    public boolean showingNoResults;
    public View recentSearchContainer;
    public SearchPresenter listener;
    /**
     * The SearchBar's own listener captured by reflection; it stays null when the lookup below
     * fails.
     */
    public SearchBar.SearchBarListener searchBarListener;
    public FrameLayout resultsFrame;
    public SearchEditText searchEditText;

    public SearchLayout(View rootView, SearchPresenter listener) {
        this.listener = listener;
        searchEditText = rootView.findViewById(ViewIds.lb_search_text_editor);
        resultsFrame = rootView.findViewById(ViewIds.lb_results_frame);
        searchBar = rootView.findViewById(ViewIds.lb_search_bar);
        searchInfoOverlay = rootView.findViewById(ViewIds.relativeLayout_search_info_overlay);
        noResultsView = rootView.findViewById(ViewIds.no_results);
        clearRecentButton = rootView.findViewById(ViewIds.btn_clear_recent);
        recentSearchContainer = rootView.findViewById(ViewIds.recent_search_container);
        quickSearchInfoOverlay =
                searchInfoOverlay.findViewById(ViewIds.relativeLayout_quick_search_info_overlay);
        loadingSpinner = rootView.findViewById(ViewIds.loading_spinner);
        ListView recentSearchList = rootView.findViewById(ViewIds.recent_search_list);
        // The presenter's adapter is read here, so it must already exist when this layout is
        // built.
        recentSearchList.setAdapter(this.listener.adapter);

        //Get access to private search bar listener
        Class cls = searchBar.getClass();
        try {
            // mSearchBarListener is the private field in which the leanback SearchBar keeps its
            // listener.
            Field field = cls.getDeclaredField("mSearchBarListener");
            field.setAccessible(true);
            searchBarListener = (SearchBar.SearchBarListener) field.get(searchBar);
            // The replacement is installed only after the original has been read, so the original
            // is not lost.
            searchBar.setSearchBarListener(new SearchBarListener(this));
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException x) {
            // On a missing or inaccessible field, only the message is logged; setSearchBarListener
            // never runs, so the bar keeps its original listener and searchBarListener stays null.
            RemoteLogHub.getInstance().log("u",
                    EventConstants.LogLevel.ERROR, x.getMessage(), new Object[0]);
        }
    }

    public void onQueryChanged(String query) {
        // Example: the query "news" while the no-results text is hidden gives true; an empty
        // query, or no-results already visible, gives false.
        showingNoResults = StringUtils.hasText(query) && noResultsView.getVisibility() != View.VISIBLE;
        // Every query change reaches the original listener as a submit, not as a text change.
        searchBarListener.onSearchQuerySubmit(query);
    }

    public void showNoResults(String query) {
        // The same text is set on the view and announced through the accessibility helper, so
        // screen-reader users hear it too.
        String text = PurchaseDialogs.buildNoResultsMessage(query);
        noResultsView.setText(text);
        noResultsView.setVisibility(View.VISIBLE);
        AppManager.coreManager.getAccessibilityHelper().announce(text);
    }

    public void hideNoResults() {
        // INVISIBLE keeps the view's layout space, unlike GONE.
        noResultsView.setVisibility(View.INVISIBLE);
    }

    public void hideRecentContainer() {
        recentSearchContainer.setVisibility(View.INVISIBLE);
    }

    public void dismissOverlay() {
        // Acts only while the overlay is visible, so repeated calls after the first do not write
        // to Preferences again.
        if (searchInfoOverlay.getVisibility() == View.VISIBLE) {
            searchInfoOverlay.setVisibility(View.GONE);
            // Save this user has had it's search info overlay presented and dismissed..
            String activeUserId = ProfileManager.getInstance().getActiveProfileId();
            // With no active profile id, the overlay is hidden but nothing is stored.
            if (StringUtils.hasText(activeUserId)) {
                boolean userFound = false;
                LocalProfiles localUserProfiles =
                        Preferences.getInstance().getLocalProfiles();
                if (localUserProfiles != null) {
                    for (LocalProfileData userProfile : localUserProfiles.local_profiles) {
                        // Profile ids are compared ignoring case, and only the first matching
                        // entry is updated.
                        if (userProfile.profile_id.equalsIgnoreCase(activeUserId)) {
                            userFound = true;
                            userProfile.has_overlay_been_shown_on_search_screen = true;
                            break;
                        }
                    }
                } else {
                    // No stored profiles yet, so a fresh container is created to receive the new
                    // entry below.
                    localUserProfiles = new LocalProfiles();
                }
                // Adds an entry for the active profile when no stored one matched, for example on
                // that profile's first dismissal.
                if (!userFound) {
                    LocalProfileData newUserProfile = new LocalProfileData();
                    newUserProfile.profile_id = activeUserId;
                    newUserProfile.has_overlay_been_shown_on_search_screen = true;
                    localUserProfiles.local_profiles.add(newUserProfile);
                }
                // The whole container is written back, also when only an existing entry's flag
                // changed.
                Preferences.getInstance().setLocalProfiles(localUserProfiles);
            }
        }
    }

    public void hideLoadingSpinner() {
        loadingSpinner.setVisibility(View.INVISIBLE);
    }

    public void requestResultsFocus() {
        resultsFrame.requestFocus();
    }

    public void updateSearchInfo() {
        searchInfoOverlay.setVisibility(
                hasOverlayBeenShown() ? View.GONE : View.VISIBLE);
        // The quick-search part is hidden whenever the accessibility helper reports that it is
        // enabled, whatever the overlay state.
        quickSearchInfoOverlay.setVisibility(
                AppManager.coreManager.getAccessibilityHelper().isEnabled() ? View.GONE : View.VISIBLE);
        if (searchInfoOverlay.getVisibility() == View.VISIBLE) {
            // The voice and text hints are joined into one message and announced after a delay of
            // 4000; nothing is announced when the overlay is hidden.
            String speakHint = StringUtils.join(new CharSequence[]{
                    Dictionary.getInstance().getString(StringIds.voice_search_info),
                    Dictionary.getInstance().getString(StringIds.text_search_info)});
            AppManager.coreManager.getAccessibilityHelper().announceDelayed(speakHint, 4000L);
        }
    }

    public boolean hasOverlayBeenShown() {
        Profile activeProfile = ProfileManager.getInstance().getActiveProfile();
        // With no active profile the overlay counts as already shown, so updateSearchInfo keeps it
        // hidden.
        if (activeProfile == null) {
            return true;
        }
        String userId = activeProfile.profile_id;
        LocalProfiles localProfiles = Preferences.getInstance().getLocalProfiles();
        if (localProfiles != null) {
            for (LocalProfileData userProfile : localProfiles.local_profiles) {
                // Match the active profile
                if (userProfile.profile_id.equalsIgnoreCase(userId)) {
                    // The first entry whose id matches ignoring case decides the result.
                    return userProfile.has_overlay_been_shown_on_search_screen;
                }
            }
        }
        // Returns false when no profiles are stored or none matches, which makes updateSearchInfo
        // show the overlay.
        return false;
    }

    public void requestSearchBarFocus() {
        // The call is posted to the bar's message queue, so it runs on a later pass of the UI
        // thread rather than immediately.
        searchBar.post(() -> AppUtils.hideKeyboard(searchBar));
    }
}
