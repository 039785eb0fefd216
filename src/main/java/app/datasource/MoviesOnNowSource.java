/*
 * Narrows the live-program search to movies by adding category=movies to the parent's request.
 */
package app.datasource;

import com.symerex.client.connect.core.ondemand.SearchRequest;

/**
 * Fetches a list of content data items for movies currently on television.
 */

public class MoviesOnNowSource extends LiveProgramDataSource {

    public MoviesOnNowSource() {
        super(Type.MOVIES_ON_NOW);
    }

    @Override
    public SearchRequest createSearchRequest() {
        SearchRequest request = super.createSearchRequest();
        request.setParam("category", "movies");
        return request;
    }

    @Override
    public Object getRequestData() {
        // Starts from the parent's createSearchRequest, not this override, and sets the same
        // movies category itself, so both methods yield an equal request.
        SearchRequest args = super.createSearchRequest();
        args.setParam("category", "movies");
        return args;
    }
}
