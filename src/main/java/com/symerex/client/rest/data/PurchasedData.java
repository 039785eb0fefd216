package com.symerex.client.rest.data;

import java.util.List;

/**
 * One purchase of an offer as the vending service returns it, and as the purchase tables cache it
 * (one column per field, see PurchaseTableColumn). Durations and times are in milliseconds.
 */
public class PurchasedData {
    public String id;
    public String type;
    public String offer_id;
    public String offer_type;
    public long created_time;
    public long remaining_duration;
    public String status;
    public boolean has_trial;
    public String short_description;
    public long trial_remaining_duration;
    public long trial_start_time;
    public long trial_end_time;
    public List<String> sku_ids;
}
