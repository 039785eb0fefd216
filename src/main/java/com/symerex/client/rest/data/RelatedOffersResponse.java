package com.symerex.client.rest.data;

import java.util.List;

/**
 * Body of related_offers.json: for each requested offer, the offers that stand in for it.
 */
public class RelatedOffersResponse {
    public List<RelatedOffers> related_offers;

    public static class RelatedOffers {
        public String offer_id;
        public List<String> related_offer_ids;
    }
}
