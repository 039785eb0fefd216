/*
 * Runs DefaultRetryOptionInterceptor ahead of a stub interceptor that records each request and
 * then either throws a given IOException or answers with a given status. A 404 is returned after
 * one attempt, with the x-app-options header removed. A failure on an endpoint without a retry
 * option is thrown at once as an IOException wrapping the original. A 500 on a launch_sequence
 * request is thrown as an IOException with no cause.
 */
package app.overrides.v1.retry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;

public class RetryInterceptorBaseTest {

    /**
     * Every request that reached the stub, across all calls in one test; its size counts attempts.
     */
    private final List<Request> sent = new ArrayList<>();

    private Response call(String url, String source, int code, IOException failure) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new DefaultRetryOptionInterceptor())
                .addInterceptor(chain -> {
                    sent.add(chain.request());
                    if (failure != null) {
                        throw failure;
                    }
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(code).message("m").body(ResponseBody.create(null, "")).build();
                })
                .build();
        Request.Builder request = new Request.Builder().url(url);
        if (source != null) {
            // x-app-options carries the source name the interceptor reads; a null source leaves
            // the header out.
            request.header("x-app-options", source);
        }
        return client.newCall(request.build()).execute();
    }

    @Test
    public void clientErrorsAreNotRetriedAndTheSourceHeaderIsNotSent() throws IOException {
        Response response = call("http://localhost/guide/v5/details.json", "epg_data", 404, null);

        assertEquals(404, response.code());
        assertEquals(1, sent.size());
        // The header is removed before the request goes further down the chain.
        assertNull(sent.get(0).header("x-app-options"));
    }

    @Test
    public void failureOnAnEndpointWithoutRetryOptionIsThrownAtOnce() {
        IOException cause = new IOException("down");
        try {
            call("http://localhost/core/v5/other.json", "epg_data", 0, cause);
            fail();
        } catch (IOException e) {
            // The thrown IOException is a new one, with the stub's exception as its cause.
            assertSame(cause, e.getCause());
        }
        try {
            call("http://localhost/guide/v5/details.json", "launch_sequence", 500, null);
            fail();
        } catch (IOException e) {
            assertNull(e.getCause());
        }
        // One request per call, so neither failure was retried.
        assertEquals(2, sent.size());
    }
}
