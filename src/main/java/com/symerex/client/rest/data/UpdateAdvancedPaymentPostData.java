package com.symerex.client.rest.data;

/**
 * Body of the advanced payment update: the offer paid for in advance and the number of periods.
 */
public class UpdateAdvancedPaymentPostData {
    public String offer_id;
    public int periods;
}
