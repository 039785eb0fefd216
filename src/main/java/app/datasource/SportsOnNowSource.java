/*
 * Narrows the live-program search to sports by adding genre_list=sports and category tv,sports to
 * the parent's request.
 */
package app.datasource;

import com.symerex.client.connect.core.ondemand.SearchRequest;

/**
 * Fetches a list of content data items for sports programs currently on television.
 */

public class SportsOnNowSource extends LiveProgramDataSource {

    public SportsOnNowSource() {
        super(Type.SPORTS_ON_NOW);
    }

    @Override
    public SearchRequest createSearchRequest() {
        SearchRequest request = super.createSearchRequest();
        request.setParam("genre_list", "sports");
        request.setParam("category", "tv,sports");
        return request;
    }

    @Override
    public Object getRequestData() {
        // Built from the parent's createSearchRequest, not this override, and repeats both
        // parameters, so it matches createSearchRequest; the two methods must change together to
        // stay equal.
        SearchRequest args = super.createSearchRequest();
        args.setParam("genre_list", "sports");
        args.setParam("category", "tv,sports");
        return args;
    }
}
