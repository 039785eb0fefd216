package app.run;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import stubs.server.LocalBackend;

/**
 * The run command (README): starts the program under Robolectric against the local backend, the
 * way its host would, lets the start-up run, prints the texts on the screen and writes a screenshot.
 *   mvn test -Dtest=ProgramRun#phone      (or #tv: UI mode television)
 *   options: -Drun.user=viewer -Drun.password=secret (sign in), -Drun.profile=Viewer (choose a profile)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProgramRun {

    @BeforeClass
    public static void backend() {
        if (Boolean.getBoolean("run.log")) {
            ShadowLog.stream = System.out;
        }
        Host.prepare();
        LocalBackend.start();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
    public void phone() throws Exception {
        show("phone");
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void tv() throws Exception {
        Host.televisionMode();
        show("tv");
    }

    private void show(String name) throws Exception {
        Host host = new Host();
        try {
            run(host, name);
        } finally {
            System.out.println("[run] backend calls: " + LocalBackend.current().requests());
            System.out.println("[run] unknown paths: " + LocalBackend.current().unknownPaths());
        }
    }

    private void run(Host host, String name) throws Exception {
        host.launch();
        host.run(Long.getLong("run.millis", 15000));
        // -Drun.user=viewer -Drun.password=secret signs in on the login screen, as a user would.
        if (System.getProperty("run.user") != null) {
            host.signIn(System.getProperty("run.user"), System.getProperty("run.password", ""));
            host.run(Long.getLong("run.millis", 15000));
        }
        // -Drun.profile=Viewer then chooses that profile where the app asks "who is watching".
        if (System.getProperty("run.profile") != null) {
            host.clickText(System.getProperty("run.profile"));
            host.run(Long.getLong("run.millis", 15000));
        }
        System.out.println("[run] front: " + host.front());
        for (String text : host.texts()) {
            System.out.println("[screen] " + text);
        }
        File png = new File(System.getProperty("run.out", "target"), "screen-" + name + ".png");
        host.screenshot(png);
        System.out.println("[run] screenshot: " + png.getAbsolutePath());
    }
}
