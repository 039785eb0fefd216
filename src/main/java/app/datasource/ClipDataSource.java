/*
 * Supplies the search request for the clip source: on-demand items whose em_format_ssi is clip or
 * feature, in the tv, news or sports categories.
 */
package app.datasource;

import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.ondemand.SearchRequest;

/**
 * Content data source for clip data
 *
 * Fetches on-demand data pre-filtered by clips.
 */
public class ClipDataSource extends SearchDataSource {

    public ClipDataSource() {
        super(ContentDataSource.Type.CLIP);
    }

    @Override
    public SearchRequest getRequestData() {
        SearchRequest searchRequest = new SearchRequest();
        searchRequest.setRefType(SearchRequest.RefType.VOD);
        searchRequest.setParam("em_format_ssi", "clip,feature");
        searchRequest.setParam("category", "tv,news,sports");
        // Newest start_of_availability first, with ties ordered by name ascending.
        searchRequest.setSort("start_of_availability,name", "desc,asc");

        return searchRequest;
    }
}
