/*
 * Carries ids for a series or on-demand lookup together with the connector's default cache time.
 */
package app.paging;

import com.symerex.client.rest.MobiRestConnector;

import java.util.List;

public class SeriesIdsRequest {
    public String cacheTime;
    public List<String> seriesIds;

    public SeriesIdsRequest(List<String> seriesIds) {
        this.cacheTime = MobiRestConnector.CACHE_TIME_DEFAULT;
        this.seriesIds = seriesIds;
    }
}
