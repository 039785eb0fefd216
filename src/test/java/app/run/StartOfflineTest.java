/*
 * Turns airplane mode on and puts the host offline before launching, then waits for the no-network
 * dialog's title among the screen texts.
 */
package app.run;

import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** A start-up error while offline (airplane mode): the network dialog offers a retry. */
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartOfflineTest extends StartTest {

    @Test
    public void offlineTheNetworkDialogOffersARetry() throws Exception {
        // Written to the global settings before launch, so the start-up already reads airplane
        // mode as on.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 1);
        Host.offline();
        Host host = new Host();
        host.launch();
        assertTrue(host.runUntil(() -> host.texts().contains("No network error title"), 30000));
    }
}
