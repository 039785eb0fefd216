/*
 * Checks that QuerySortInterceptor reorders a request's query parameters by name before sending. A
 * second interceptor captures the request as it leaves QuerySortInterceptor and answers it without
 * any network.
 */
package app.overrides.v1;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;

public class QuerySortInterceptorTest {

    private String sentQuery(String url) throws IOException {
        AtomicReference<Request> sent = new AtomicReference<>();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new QuerySortInterceptor())
                .addInterceptor(chain -> {
                    sent.set(chain.request());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK").body(ResponseBody.create(null, "")).build();
                })
                .build();
        client.newCall(new Request.Builder().url(url).build()).execute().close();
        // encodedQuery keeps percent-escapes as sent, so the test also sees that values are
        // neither decoded nor re-encoded.
        return sent.get().url().encodedQuery();
    }

    @Test
    public void queryParametersAreSentInNameOrderWithTheirValues() throws IOException {
        // c, b, a go in and a, b, c come out, with the %20 in c's value unchanged.
        assertEquals("a=1&b=2&c=x%20y", sentQuery("http://localhost/core/v5/x.json?c=x%20y&b=2&a=1"));
        // A single parameter is sent as it was.
        assertEquals("only=1", sentQuery("http://localhost/core/v5/x.json?only=1"));
    }
}
