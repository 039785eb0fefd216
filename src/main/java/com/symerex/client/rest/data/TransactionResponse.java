package com.symerex.client.rest.data;

/**
 * Answer to purchase.json and cancel.json: the purchase as it stands after the transaction.
 */
public class TransactionResponse {
    public String transaction_id;
    public String status;
    public PurchasedData purchase_info;
}
