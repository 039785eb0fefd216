/*
 * Performs index requests off the caller's thread: fetch queues a FetchTask on one static executor
 * shared by every instance. handleFetch opens a Firebase Performance-instrumented
 * HttpURLConnection and wraps its status code and message in an HttpResponse2. It passes that to
 * the callback, cast to JsonResponseHandler, with the body stream only for status 200. Malformed
 * URLs and I/O failures are logged, and the callback is not invoked for them.
 */
package app.seek;

import android.util.Log;

import app.content.util.ContentUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;

public class ThumbnailFetcher {
    public interface FetchCallback {
    }

    public static final ExecutorService EXECUTOR = ContentUtils.buildSingleThreadExecutor("Visualseek Network");
    public String urlTemplate;

    public ThumbnailFetcher(String urlTemplate) {
        this.urlTemplate = urlTemplate;
    }

    public synchronized void fetch(String url, FetchCallback callback) {
        EXECUTOR.submit(new FetchTask(url, callback));
    }

    public class FetchTask implements Runnable {
        public FetchCallback callback;
        public String url;

        public FetchTask(String toFetch, FetchCallback callback) {
            this.url = toFetch;
            this.callback = callback;
        }

        @Override
        public void run() {
            ThumbnailFetcher.this.handleFetch(this.url, this.callback);
        }
    }

    protected void handleFetch(String url, FetchCallback callback) {
        InputStream inputStream = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            connection.setUseCaches(true);
            // getResponseCode sends the request; any status other than 200 reaches the handler
            // with a null stream.
            HttpResponse2 reply = new HttpResponse2(connection.getResponseCode(), connection.getResponseMessage());
            // The body is only read for successful responses
            if (connection.getResponseCode() == 200) {
                inputStream = connection.getInputStream();
            }
            ((JsonResponseHandler) callback).handleResponse(reply, inputStream, url);
        } catch (MalformedURLException mue) {
            Log.e("v", "Failed to create request URL with exception " + mue.getMessage());
        } catch (IOException ioe) {
            Log.e("v", "Failed to open connection with exception " + ioe.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe2) {
                    Log.e("v", "Failed to close connection with exception " + ioe2.getMessage());
                }
            }
        }
    }
}
