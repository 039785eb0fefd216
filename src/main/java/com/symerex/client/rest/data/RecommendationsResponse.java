package com.symerex.client.rest.data;

import java.util.List;

/**
 * One page of recommendations. next_index is the start index of the next page; 0 or less means
 * there is none.
 */
public class RecommendationsResponse {
    public long next_index;
    public List<Recommendation> recommendation;
}
