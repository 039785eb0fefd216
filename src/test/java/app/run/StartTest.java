package app.run;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.LocalBackend;

/** What every start test shares: the device's runtime and the local backend (on a phone screen unless
 *  the test says otherwise). Each start test also runs with a lazy Application (@LazyApplication). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public abstract class StartTest {

    @BeforeClass
    public static void backend() {
        Host.prepare();
        LocalBackend.start();
    }
}
