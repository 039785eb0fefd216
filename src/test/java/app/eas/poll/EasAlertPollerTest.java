/*
 * Tests EasAlertPoller with a stub EAS service whose first call fails and whose later calls return
 * one alert. It also uses a handler override that records each alert with its FIPS code, and a
 * delay that completes at once so polls follow each other immediately. The first test shows that
 * startPolling rejects an empty code with IllegalArgumentException and fails a call from a
 * background thread with AssertionError, leaving no subscription and making no request. The second
 * shows that polling continues past a failed call, that the alert reaches buildAlertObservable,
 * and that stopPolling clears the subscription.
 */
package app.eas.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import app.content.util.ContentUtils;

import com.google.gson.JsonObject;
import com.symerex.client.connect.core.eas.rest.Alert;
import com.symerex.client.connect.core.eas.rest.EAS;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import rx.Completable;
import rx.Single;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EasAlertPollerTest {

    /**
     * Counts EAS calls. A value of 0 selects the failing answer, so only the first call fails.
     */
    private final AtomicInteger calls = new AtomicInteger();
    private final List<String> fipsSeen = new CopyOnWriteArrayList<>();
    private final List<String> handled = new CopyOnWriteArrayList<>();
    /**
     * Released by the first handled alert; the second test waits on it for up to 10 seconds.
     */
    private final CountDownLatch alertHandled = new CountDownLatch(1);

    private EasAlertPoller newPoller() {
        // configJson is static and shared by every test in the JVM. It is given an empty object
        // only when nothing has set it yet.
        if (ContentUtils.configJson == null) {
            ContentUtils.configJson = new JsonObject();
        }
        ClientConfig config = new ClientConfig() { };
        // A poll period of 0 seconds; the second test expects pollDelaySecs to end up as 0.
        config.getConfigValues().put("eas_default_poll_period_secs", 0);
        final Alert alert = new Alert();
        alert.alert_id = "a1";
        // The first call fails; later calls return the alert.
        EAS eas = fipscode -> {
            fipsSeen.add(fipscode);
            return calls.getAndIncrement() == 0 ? Single.error(new RuntimeException("503")) : Single.just(alert);
        };
        return new EasAlertPoller(eas, config, null) {
            @Override
            public Completable buildAlertObservable(Alert a, String fipsCode) {
                // fromAction runs only when the poller subscribes to the returned Completable.
                // Recording here therefore shows the alert went through the poller's chain, not
                // merely that it was passed in.
                return Completable.fromAction(() -> {
                    handled.add(a.alert_id + "@" + fipsCode);
                    alertHandled.countDown();
                });
            }

            // Replaces the wait between polls with an immediate completion, so the failing first
            // call and the successful second follow without delay.
            @Override
            public Completable createRxV1DelayObservable() {
                return Completable.complete();
            }
        };
    }

    @Test
    public void startPollingRefusesAnEmptyFipsCodeAndOtherThreads() throws Exception {
        EasAlertPoller poller = newPoller();
        try {
            poller.startPolling("");
            fail("empty fips code accepted");
        } catch (IllegalArgumentException expected) {
        }

        // Holds whatever the worker thread threw, since an exception there would not reach the
        // test thread.
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            try {
                poller.startPolling("36061");
            } catch (Throwable t) {
                thrown.set(t);
            }
        });
        worker.start();
        worker.join();
        // An AssertionError marks the wrong-thread call. The null subscription and zero EAS calls
        // show nothing was started before it was thrown.
        assertTrue(thrown.get() instanceof AssertionError);
        assertNull(poller.subscription);
        assertEquals(0, calls.get());
    }

    @Test
    public void aFailedPollDoesNotStopPollingAndAlertsReachTheHandler() throws Exception {
        EasAlertPoller poller = newPoller();
        poller.startPolling("36061");
        try {
            // The first EAS call fails with the 503 error, so a handled alert means polling went
            // on to a later call.
            assertTrue("no alert handled", alertHandled.await(10, TimeUnit.SECONDS));
        } finally {
            // Stopped in finally so that a timeout does not leave polling running into later
            // tests.
            poller.stopPolling();
        }

        assertNull(poller.subscription);
        // At least the failing call and the one that returned the alert; more may run before
        // stopPolling takes effect.
        assertTrue(calls.get() >= 2);
        assertEquals("a1@36061", handled.get(0));
        assertEquals("36061", fipsSeen.get(0));
        assertEquals(0L, poller.pollDelaySecs);
    }
}
