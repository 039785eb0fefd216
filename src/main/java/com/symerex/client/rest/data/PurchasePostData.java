package com.symerex.client.rest.data;

/**
 * Body of purchase.json: the offer to buy and the extended properties that go with it.
 */
public class PurchasePostData {
    public String offer_id;
    public ExtendedPropertiesList extended_properties;

    public PurchasePostData(String offerId, ExtendedPropertiesList extendedProperties) {
        this.offer_id = offerId;
        this.extended_properties = extendedProperties;
    }
}
