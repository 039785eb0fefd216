package com.symerex.client.rest.data;

/**
 * The account's prepaid billing: when the recurring charge (MRC) is next due and the prepaid
 * balance. Times are in milliseconds.
 */
public class PrepaidBillingDetailsData {
    public long next_mrc_date;
    public long last_payment_date;
    public String balance;
    public String currency_code;
}
