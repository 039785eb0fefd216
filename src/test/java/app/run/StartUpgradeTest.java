/*
 * Sets the backend's minimum version to 2.0 before the class runs. It then checks that a launch
 * ends on the forced-upgrade screen and that, after running on, the client config was never
 * requested.
 */
package app.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.symerex.client.connect.mobile.ForceUpgradeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.LocalBackend;

/** An app older than the backend's minimum version is sent to the upgrade screen and goes no further. */
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartUpgradeTest extends StartTest {

    @BeforeClass
    public static void knobs() {
        // Runs after the inherited backend() has started the backend this call configures.
        LocalBackend.current().setMinimumVersion("2.0");
    }

    @Test
    public void belowTheMinimumVersionTheUpgradeScreenHoldsTheStart() throws Exception {
        Host host = new Host();
        host.launch();
        assertTrue(host.runUntil(() -> host.front() instanceof ForceUpgradeActivity, 30000));
        // Lets the program keep running so that any start-up step past the upgrade screen would
        // have time to fire.
        host.run(2000);
        assertEquals(0, LocalBackend.current().requestCount("client_config.json"));
    }
}
