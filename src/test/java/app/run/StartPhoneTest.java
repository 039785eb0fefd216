package app.run;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.symerex.client.connect.mobile.login.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.LocalBackend;

/** The program starts on a phone: the start-up sequence asks the backend, then the login prompt. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class StartPhoneTest {

    @BeforeClass
    public static void backend() {
        Host.prepare();
        LocalBackend.start();
    }

    @Test
    public void startsToTheLoginPromptAndSignsIn() throws Exception {
        LocalBackend backend = LocalBackend.current();
        Host host = new Host();
        host.launch();
        assertTrue(host.runUntil(() -> host.front() instanceof LoginActivity, 30000));
        assertTrue(backend.requestCount("app_check.json") > 0);
        assertTrue(backend.requestCount("client_config.json") > 0);
        assertTrue(backend.requestCount("dictionary_en.json") > 0);

        host.signIn("viewer", "secret");
        assertTrue(host.runUntil(() -> !(host.front() instanceof LoginActivity), 30000));
        assertTrue(backend.requestCount("POST /identity/v5/idm") > 0);
        assertFalse(backend.registeredDevices("acct-1001").isEmpty());
    }
}
