/*
 * Provides the search request for music: VOD items in the music category, sorted by ott_popularity
 * and start_of_availability descending, then name ascending.
 */
package app.datasource;

import com.symerex.client.connect.core.ondemand.SearchRequest;

/**
 * Fetches music content.
 */

public class MusicSearchSource extends SearchDataSource {

    public MusicSearchSource() {
        super(Type.MUSIC);
    }

    @Override
    public SearchRequest getRequestData() {
        final SearchRequest args = new SearchRequest();
        args.setRefType(SearchRequest.RefType.VOD);
        args.setParam("category", "music");
        args.setSort("ott_popularity,start_of_availability,name", "desc,desc,asc");
        return args;
    }
}
