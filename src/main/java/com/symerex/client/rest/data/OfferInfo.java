package com.symerex.client.rest.data;

/**
 * An offer a content item can be bought or watched with, by the offer's id.
 */
public class OfferInfo {
    public String offer_id;
}
