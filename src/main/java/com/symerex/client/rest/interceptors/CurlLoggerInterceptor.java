/*
 * Builds a curl command line from each outgoing OkHttp request, hands it to a Logger, then lets
 * the request continue unchanged.
 */
package com.symerex.client.rest.interceptors;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs every request as a curl command line that repeats it, then passes the request on unchanged.
 */
public class CurlLoggerInterceptor implements Interceptor {

    /**
     * Receives each curl command line.
     */
    public interface Logger {
        /** Writes to logcat with tag "CurlLogger". */
        Logger DEFAULT = message -> Log.d("CurlLogger", message);

        void log(String message);
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Logger logger;

    public CurlLoggerInterceptor(Logger logger) {
        this.logger = logger;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        StringBuilder curl = new StringBuilder("curl -X ").append(request.method());
        Headers headers = request.headers();
        for (int i = 0; i < headers.size(); i++) {
            curl.append(" -H \"").append(headers.name(i)).append(": ").append(headers.value(i)).append('"');
        }
        RequestBody body = request.body();
        if (body != null) {
            MediaType contentType = body.contentType();
            // The body's media type is added only when the request has no explicit Content-Type
            // header, so the header is not repeated.
            if (contentType != null && headers.get("Content-Type") == null) {
                curl.append(" -H \"Content-Type: ").append(contentType).append('"');
            }
            // The body is written into a memory buffer so it can be read back as text.
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            // Uses the charset parameter of the content type and falls back to UTF-8 when there is
            // none.
            Charset charset = contentType != null ? contentType.charset(UTF8) : UTF8;
            // Bash $'...' quoting turns the escapes back into characters, so a line break is
            // logged as \n and the body it's appears as $'it\'s'.
            curl.append(" --data $'").append(buffer.readString(charset).replace("\n", "\\n").replace("'", "\\'")).append('\'');
        }
        curl.append(" \"").append(request.url()).append('"');
        logger.log(curl.toString());
        return chain.proceed(request);
    }
}
