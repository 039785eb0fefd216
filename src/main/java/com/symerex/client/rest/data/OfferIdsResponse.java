package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of offers/{offer_type}.json: offer ids and the total number of ids the group holds.
 */
public class OfferIdsResponse {
    public List<String> offer_ids = new ArrayList<>();
    public Integer total;
}
