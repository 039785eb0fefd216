package app.run;

import static org.junit.Assert.assertTrue;

import app.animation.TvControllerFragment;
import app.epg.loader.LiveGuideFragment;
import app.movies.MoviesBrowseFragment;
import app.profile.menu.LoginProfileSelectionFragment;
import app.shows.browse.BrowseShowsFragment;
import app.tv.mainmenu.MainMenuFragment;
import com.symerex.client.connect.mobile.MainShellActivity;
import d.a.a.a.a.home.HomeFragment;
import com.symerex.client.connect.mobile.login.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.LocalBackend;

/** The program starts on a TV: the login prompt, the TV controller with its menu flow, the menu's pages. */
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class StartTvTest extends StartTest {

    @Test
    public void startsToTheLoginPromptThenTheMainMenu() throws Exception {
        Host.televisionMode();
        Host host = new Host();
        host.launch();
        assertTrue(host.runUntil(() -> host.front() instanceof LoginActivity, 30000));
        assertTrue(LocalBackend.current().requestCount("device_type=androidtv") > 0);

        host.signIn("viewer", "secret");
        // The TV controller opens its menu flow on the profile chooser ("who is watching").
        assertTrue(host.runUntil(() -> host.fragment(TvControllerFragment.class) != null
                && host.texts().contains("Kids"), 30000));
        assertTrue(host.front() instanceof MainShellActivity);
        assertTrue(host.texts().contains("Viewer"));

        // Choosing a profile closes the chooser on the TV main menu.
        host.clickText("Viewer");
        assertTrue(host.runUntil(() -> host.fragment(MainMenuFragment.class) != null
                && host.fragment(MainMenuFragment.class).isVisible()
                && host.fragment(LoginProfileSelectionFragment.class) == null, 30000));

        // Each menu tab opens its page from the backend's data; BACK returns to the menu.
        host.clickText("Guide home");
        assertTrue(host.runUntil(() -> host.fragment(HomeFragment.class) != null
                && host.texts().contains("Local News"), 30000));
        host.back();
        assertTrue(host.runUntil(() -> host.texts().contains("Guide screen"), 10000));
        host.clickText("Guide screen");
        assertTrue(host.runUntil(() -> host.fragment(LiveGuideFragment.class) != null
                && host.texts().contains("105"), 30000));
        host.back();
        assertTrue(host.runUntil(() -> host.texts().contains("Shows"), 10000));
        host.clickText("Shows");
        assertTrue(host.runUntil(() -> host.fragment(BrowseShowsFragment.class) != null
                && host.texts().contains("Harbor Lights"), 30000));
        host.back(); // closes the show's inline details
        host.run(1000);
        host.back();
        assertTrue(host.texts().contains("Movies")); // before the menu hides itself again
        host.clickText("Movies");
        assertTrue(host.runUntil(() -> host.fragment(MoviesBrowseFragment.class) != null
                && host.texts().contains("The Lighthouse Keeper"), 30000));
    }
}
