package com.symerex.client.rest.data;

import java.util.List;

/**
 * Body of offers.json: the details of the requested offer ids.
 */
public class OfferDetailsResponse {
    public List<OfferData> offers;
}
