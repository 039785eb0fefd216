package com.symerex.client.rest.data;

import java.util.List;

/**
 * One page of search hits with their full details. total counts all hits, not only this page.
 */
public class SearchDetailsResponse {
    public int total;
    public List<SearchHitDetails> hits;
}
