/*
 * Performs one request through an ExoPlayer HttpDataSource and returns the whole response body as
 * bytes.
 */
package app.player.listener;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.Map;

/**
 * Fetches content over HTTP.
 */
public class HttpFetcher {
    /**
     * Each call takes a fresh data source from the factory; null headers add none. The stream is
     * closed in finally whether reading succeeds or throws, and an IOException reaches the caller.
     */
    public static byte[] fetchBytes(HttpDataSource.Factory factory,
                                    String url,
                                    byte[] data,
                                    Map<String,
                                            String> headers) throws IOException {
        HttpDataSource source = factory.createDataSource();
        if (headers != null) {
            for(Map.Entry<String, String> header: headers.entrySet())
            source.setRequestProperty(header.getKey(), header.getValue());
        }
        DataSpec spec =  buildSpec(Uri.parse(url), data);
        DataSourceInputStream inputStream = new DataSourceInputStream(source, spec);
        try {
            return Util.toByteArray(inputStream);
        }finally {
            Util.closeQuietly(inputStream);
        }
    }

    private static DataSpec buildSpec(Uri parse, byte[] data) {
        // Arguments are the uri, the body, positions 0 and 0, length -1 so the read runs to the
        // end, no cache key, and gzip allowed; a non-null data is sent as the request body.
        return new DataSpec(parse, data, 0, 0, -1, null, DataSpec.FLAG_ALLOW_GZIP);
    }
}
