package com.symerex.client.rest.data;

import java.util.List;

/**
 * One offer as the offer service returns it in offers.json: what it is called, how it is sold
 * (offer_type "free", "subscription", ...; purchase_type "content", "mhd", "external_app"), the
 * SKUs it unlocks and its price.
 */
public class OfferData {
    public String offer_id;
    public String name;
    public String description;
    public String offer_type;
    public String purchase_type;
    public String thirdparty_catalog_name;
    public String trial_type;
    public int trial_duration;
    public String thumbnail_id;
    public List<String> thumbnail_formats;
    public long display_position;
    public List<String> sku;
    public OfferBillingData billing;
    public List<ExtendedProperty> extended_properties;

    /**
     * The value of the named extended property, or null when the offer has none by that name.
     */
    public String getExtendedProperty(String name) {
        if (extended_properties != null) {
            for (ExtendedProperty property : extended_properties) {
                if (property != null && property.name != null && property.name.equals(name)) {
                    return property.value;
                }
            }
        }
        return null;
    }

    public static class OfferBillingData {
        public String price;
        public String currency_code;
        public String billing_period;
    }

    @Override
    public String toString() {
        return "OfferData{offer_id=" + offer_id + ", name=" + name + ", offer_type=" + offer_type
                + ", purchase_type=" + purchase_type + ", sku=" + sku + "}";
    }
}
