package com.symerex.client.rest.data;

import java.util.List;

/**
 * One page of search hits (ids and ref types only) with the facet navigators. total counts all
 * hits, not only this page.
 */
public class SearchResponse {
    public int total;
    public List<SearchHit> hits;
    public List<Navigator> navigators;
}
