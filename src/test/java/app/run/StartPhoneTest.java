/*
 * Follows one phone start from launch to home. It waits for the login screen and checks that the
 * start-up asked the local backend for the app check, the client config and the English
 * dictionary. It then signs in and checks for an identity POST and a registered device for
 * acct-1001. Last, it waits for the featured screen's four rows.
 */
package app.run;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.symerex.client.connect.mobile.login.LoginActivity;
import com.symerex.client.connect.mobile.tablet.FeaturedFragment;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.LocalBackend;

/** The program starts on a phone: the start-up sequence asks the backend, then the login prompt. */
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartPhoneTest extends StartTest {

    @Test
    public void startsToTheLoginPromptAndSignsIn() throws Exception {
        LocalBackend backend = LocalBackend.current();
        Host host = new Host();
        host.launch();
        assertTrue(host.runUntil(() -> host.front() instanceof LoginActivity, 30000));
        // These counts are read only once the login screen is in front, when the start-up requests
        // have already been made.
        assertTrue(backend.requestCount("app_check.json") > 0);
        assertTrue(backend.requestCount("client_config.json") > 0);
        assertTrue(backend.requestCount("dictionary_en.json") > 0);

        host.signIn("viewer", "secret");
        assertTrue(host.runUntil(() -> !(host.front() instanceof LoginActivity), 30000));
        assertTrue(backend.requestCount("POST /identity/v5/idm") > 0);
        // A non-empty list means the sign-in also registered this device under the account.
        assertFalse(backend.registeredDevices("acct-1001").isEmpty());

        // Home: the featured screen's rows from the backend's tile list.
        assertTrue(host.runUntil(() -> {
            FeaturedFragment featured = host.fragment(FeaturedFragment.class);
            // hasLoaded and the count are checked together, so an adapter that is still partly
            // filled doesn't pass.
            return featured != null && featured.hasLoaded && featured.adapter.getItemCount() == 4;
        }, 30000));
        assertTrue(host.texts().contains("On Now"));
    }
}
