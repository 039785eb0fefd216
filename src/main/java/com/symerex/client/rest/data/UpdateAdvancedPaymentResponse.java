package com.symerex.client.rest.data;

/**
 * Answer to the advanced payment update.
 */
public class UpdateAdvancedPaymentResponse {
    public String status;
    public long next_mrc_date;
}
