/*
 * Request body naming the offer, the purchase and the reason for a cancellation.
 */
package com.symerex.client.rest.data;

/**
 * Body of cancel.json: the purchase to cancel.
 */
public class CancelPostData {
    public String offer_id;
    public String purchase_id;
    public String reason;

    /**
     * The fields keep their JSON key names, and the arguments map onto them in order.
     */
    public CancelPostData(String offerId, String purchaseId, String reason) {
        this.offer_id = offerId;
        this.purchase_id = purchaseId;
        this.reason = reason;
    }
}
