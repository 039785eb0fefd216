/*
 * Passes each image request to the OkHttp fetcher after resetting its cache control.
 */
package app.content;

import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.producers.NetworkFetcher;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Replaces the cache control of each image request with an empty one.
 */
public class HeaderNetworkFetcher extends OkHttpNetworkFetcher {

    /**
     * Built with no directives. OkHttp turns an empty cache control into the removal of any
     * Cache-Control header from the request.
     */
    public final CacheControl client;

    public HeaderNetworkFetcher(OkHttpClient cient) {
        super(cient);
        CacheControl.Builder builder = new CacheControl.Builder();
        client = builder.build();
    }

    @Override
    public void fetchWithRequest(OkHttpNetworkFetcher.OkHttpNetworkFetchState fetchState, NetworkFetcher.Callback callback,
                                    Request request) {
        Request.Builder builder = request.newBuilder();
        // Applied to a copy made by newBuilder, so the caller's request object is left as it was.
        builder.cacheControl(client);
        super.fetchWithRequest(fetchState, callback, builder.build());
    }
}
