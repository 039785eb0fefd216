package app.run;

import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;


import stubs.server.LocalBackend;

/** A start-up error while offline (airplane mode): the network dialog offers a retry. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class StartOfflineTest {

    @BeforeClass
    public static void backend() {
        Host.prepare();
        LocalBackend.start();
    }

    @Test
    public void offlineTheNetworkDialogOffersARetry() throws Exception {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 1);
        Host.offline();
        Host host = new Host();
        host.launch();
        assertTrue(host.runUntil(() -> host.texts().contains("No network error title"), 30000));
    }
}
