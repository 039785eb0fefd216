/*
 * Narrows the live program search of LiveProgramDataSource to news. It adds news genre and tv,news
 * category parameters both to the search it creates and to the request data it returns.
 */
package app.datasource;

import com.symerex.client.connect.core.ondemand.SearchRequest;

public class NewsOnNowDataSource extends LiveProgramDataSource {

    public NewsOnNowDataSource() {
        super(Type.NEWS_ON_NOW);
    }

    @Override
    public SearchRequest createSearchRequest() {
        SearchRequest request = super.createSearchRequest();
        request.setParam("genre_list", "news");
        request.setParam("category", "tv,news");
        return request;
    }

    @Override
    public Object getRequestData() {
        SearchRequest request = super.createSearchRequest();
        request.setParam("genre_list", "news");
        request.setParam("category", "tv,news");
        return request;
    }
}
