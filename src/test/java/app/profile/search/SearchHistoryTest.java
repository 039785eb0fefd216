/*
 * Checks SearchHistory with a real ProfileManager and Preferences under Robolectric. Searches are
 * stored per active profile, newest first, and a repeated search moves to the front. At most six
 * are kept, and each change is reported to the listener. Clearing affects only the active profile,
 * and with no active profile nothing is stored or reported.
 */
package app.profile.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.data.Profile;

import app.content.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchHistoryTest {

    /**
     * Sets the profile that ProfileManager reports as active by writing into its profile info
     * directly.
     */
    private static void activate(ProfileManager profileManager, String profileId) {
        Profile profile = new Profile();
        profile.profile_id = profileId;
        profileManager.mProfilesInfo.get().activeProfile = profile;
    }

    @Test
    public void recentSearchesAreKeptPerProfileNewestFirstAtMostSix() {
        ProfileManager profileManager = new ProfileManager(null);
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        final List<List<String>> notified = new ArrayList<>();
        SearchHistory history = new SearchHistory(profileManager, preferences, new SearchListener() {
            @Override
            public void onRecentSearchesLoaded(List<String> suggestions) {
                // Copied, so that a later change to the list the history passes in cannot alter
                // what was recorded.
                notified.add(new ArrayList<>(suggestions));
            }
        });

        history.addRecentSearch("ignored");
        assertTrue(history.getRecentSearches().isEmpty());
        assertTrue(notified.isEmpty());

        activate(profileManager, "P1");
        for (String q : Arrays.asList("a", "b", "c", "d", "e", "f", "g")) {
            history.addRecentSearch(q);
        }
        // After a to g, a is dropped to keep six. Adding d again moves it to the front without a
        // duplicate, giving d, g, f, e, c, b.
        history.addRecentSearch("d");
        assertEquals(Arrays.asList("d", "g", "f", "e", "c", "b"), history.getRecentSearches());
        assertEquals(Arrays.asList("d", "g", "f", "e", "c", "b"), notified.get(notified.size() - 1));

        activate(profileManager, "P2");
        // A different profile starts with no searches.
        assertTrue(history.getRecentSearches().isEmpty());
        history.addRecentSearch("x");
        assertEquals(Arrays.asList("x"), history.getRecentSearches());

        // profile ids match ignoring case
        activate(profileManager, "p1");
        assertEquals("d", history.getRecentSearches().get(0));
        history.clearRecentSearches();
        assertTrue(history.getRecentSearches().isEmpty());
        activate(profileManager, "P2");
        // Clearing the first profile's history left P2's list as it was.
        assertEquals(Arrays.asList("x"), history.getRecentSearches());
    }
}
