package app.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import app.session.SessionManager;
import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.client.connect.mobile.MainShellActivity;
import com.symerex.client.connect.mobile.login.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Back in front within the session length the app goes on; after it, the app starts over. */
@LazyApplication(LazyApplication.LazyLoad.ON)
// The app's clock (ServerClock) reads the device time that the test moves on.
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi", instrumentedPackages = "com.symerex.client.util")
public class StartSessionTest extends StartTest {

    @Test
    public void anExpiredSessionRestartsTheApp() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Host host = new Host();
        host.launch();
        assertTrue(host.runUntil(() -> host.front() instanceof LoginActivity, 30000));
        host.signIn("viewer", "secret");
        assertTrue(host.runUntil(() -> host.front() instanceof MainActivity, 30000));
        String session = SessionManager.getInstance().getSessionId();
        Object home = host.front();

        // 20 minutes away: within the phone's 30-minute session (client config).
        host.background();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(20));
        host.foreground();
        host.run(2000);
        assertEquals(session, SessionManager.getInstance().getSessionId());
        assertTrue(host.front() == home);

        // Another 15 minutes away: a new session, started over from the launcher activity.
        host.background();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
        host.foreground();
        assertTrue(host.runUntil(() -> host.front() instanceof MainShellActivity, 30000));
        assertNotEquals(session, SessionManager.getInstance().getSessionId());
    }
}
