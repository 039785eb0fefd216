package app.run;

import static org.junit.Assert.assertTrue;

import app.animation.TvControllerFragment;
import app.profile.menu.LoginProfileSelectionFragment;
import app.tv.mainmenu.MainMenuFragment;
import com.symerex.client.connect.mobile.MainShellActivity;
import com.symerex.client.connect.mobile.login.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.LocalBackend;

/** The program starts on a TV: the login prompt, then the TV controller with its menu flow. */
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
    }
}
