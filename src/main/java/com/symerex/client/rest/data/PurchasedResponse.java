package com.symerex.client.rest.data;

import java.util.List;

/**
 * Body of purchases.json: the profile's purchases of the requested type.
 */
public class PurchasedResponse {
    public List<PurchasedData> purchase_infos;
}
