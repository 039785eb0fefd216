package app.seek;

import android.util.Log;

import com.symerex.visualseek.MobiVisualSeek;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a model's thumbnail list and hands it, with the status, to the callback. The callback may
 * be cleared while the request runs; the result is then dropped.
 */
public class JsonResponseHandler implements ThumbnailFetcher.FetchCallback {
    public interface Callback {
        /**
         * body is null unless the status was 200 and the body was a JSON object.
         */
        void onResponse(HttpResponse2 response, JSONObject body);
    }

    public final MobiVisualSeek seek;
    public final ThumbnailFetcher fetcher;
    public volatile Callback callback;

    public JsonResponseHandler(MobiVisualSeek.Config config, MobiVisualSeek seek, Callback callback) {
        this.seek = seek;
        this.fetcher = new ThumbnailFetcher(config.urlTemplate);
        this.callback = callback;
    }

    public void handleResponse(HttpResponse2 response, InputStream body, String url) {
        JSONObject json = null;
        if (body != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = body.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                json = new JSONObject(out.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                Log.e("v", "Failed to read thumbnail list " + url + ": " + e.getMessage());
            }
        }
        Callback current = this.callback;
        if (current != null) {
            current.onResponse(response, json);
        }
    }
}
