/*
 * Checks how the REST connector builds requests and how its request-id counter behaves. An app
 * interceptor records the outgoing request and answers with a 500 without any network. This lets
 * the test assert the error the call raises, which carries the client-config diagnostic code, as
 * well as the URL, query and logging headers built from the settings.
 */
package com.symerex.client.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.symerex.client.rest.diagcodes.DiagnosticCodes;
import com.symerex.client.rest.diagcodes.ExtendedHttpException;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobiRestConnectorTest {

    @Test
    public void coreCallsGetTheCarrierPathLoggingHeadersAndTheirDiagnosticCode() {
        // Holds the request as the interceptor received it, for the assertions after the call
        // fails.
        AtomicReference<Request> sent = new AtomicReference<>();
        MobiRestConnector connector = new MobiRestConnector.Builder()
                .addAppInterceptor(chain -> {
                    sent.set(chain.request());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(500).message("Server Error").body(ResponseBody.create(null, "")).build();
                })
                .build(new MobiRestSettings("http", "localhost", 8080, "android", "acme", "tv"));

        try {
            // toBlocking().first() makes the Observable call synchronous, so the 500 surfaces as
            // an ExtendedHttpException thrown here. Reaching fail means no error was raised.
            connector.getCoreServices(RuntimeEnvironment.getApplication())
                    .getClientConfig("tv", null, "1.0", null, null, null, null, null, null)
                    .toBlocking().first();
            fail();
        } catch (ExtendedHttpException e) {
            assertEquals(500, e.code());
            assertEquals(Integer.valueOf(DiagnosticCodes.Network.CLIENT_CONFIG), e.getDiagnosticCode());
        }

        Request request = sent.get();
        // The settings values android, acme and tv become path segments in that order. The null
        // arguments are left out of the query, leaving device_type and app_version.
        assertEquals("/core/v5/config/android/acme/tv/client_config.json", request.url().encodedPath());
        assertEquals("device_type=tv&app_version=1.0", request.url().encodedQuery());
        // The SID header carries the connector's static session id, and a client request id header
        // is present too.
        assertEquals(MobiRestConnector.sessionId.toString(), request.header(MobiRestConnector.LoggingHeaders.SID));
        assertNotNull(request.header(MobiRestConnector.LoggingHeaders.CLIENT_REQUEST_ID));
    }

    @Test
    public void requestIdsStayNonNegativeWhenTheCounterWraps() {
        // sRequestId is static, so setting it here also changes it for any later test in the same
        // JVM. From MAX_VALUE - 1 the next id is MAX_VALUE, then 0 instead of a negative number,
        // and then the ids stay above zero.
        MobiRestConnector.sRequestId.set(Long.MAX_VALUE - 1);

        assertEquals(Long.MAX_VALUE, MobiRestConnector.nextRequestId());
        assertEquals(0L, MobiRestConnector.nextRequestId());
        assertTrue(MobiRestConnector.nextRequestId() > 0);
    }
}
