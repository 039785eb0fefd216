/*
 * Narrows the shared search to episode results. It supplies the search request with VOD and
 * program reference types, an episode-first sort and the user's regions. It then filters clip
 * items out of whatever the parent search emits.
 */
package app.datasource;

import rx.Observable;
import rx.functions.Func1;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.rest.MobiRestConnector;

import app.content.AppUtils;

/**
 * Search source for episodes, without clips.
 */

public class EpisodeSearchSource extends SearchDataSource {

    public EpisodeSearchSource() {
        super(Type.EPISODE);
    }

    @Override
    public Observable<ContentData> fetch(final SearchRequest params) {
        return super.fetch(params)
                // Remove "clip" items
                .filter(new Func1<ContentData, Boolean>() {
                    @Override
                    public Boolean call(ContentData item) {
                        // The literal comes first, so an item with a null network counts as not a
                        // clip and is kept.
                        return !"clip".equalsIgnoreCase(item.network);
                    }
                });
    }

    @Override
    public SearchRequest getRequestData() {
        final SearchRequest args = new SearchRequest();
        args.setRefType(SearchRequest.RefType.VOD);
        args.setRefType(SearchRequest.RefType.PROGRAM);
        // Sort fields and directions pair by position: episode_number, original_air_date and
        // start_of_availability descending, then name ascending.
        args.setSort("episode_number,original_air_date,start_of_availability,name", "desc,desc,desc,asc");
        String expire = MobiRestConnector.CACHE_TIME_DEFAULT;
        if (expire != null) {
            args.cacheTime = expire;
        }
        args.setRegion(AppUtils.getUserRegions2());
        return args;
    }
}
