package app.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.symerex.client.connect.mobile.ForceUpgradeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.LocalBackend;

/** An app older than the backend's minimum version is sent to the upgrade screen and goes no further. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class StartUpgradeTest {

    @BeforeClass
    public static void backend() {
        Host.prepare();
        LocalBackend.start().setMinimumVersion("2.0");
    }

    @Test
    public void belowTheMinimumVersionTheUpgradeScreenHoldsTheStart() throws Exception {
        Host host = new Host();
        host.launch();
        assertTrue(host.runUntil(() -> host.front() instanceof ForceUpgradeActivity, 30000));
        host.run(2000);
        assertEquals(0, LocalBackend.current().requestCount("client_config.json"));
    }
}
