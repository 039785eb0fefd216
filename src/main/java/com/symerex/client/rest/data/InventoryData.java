package com.symerex.client.rest.data;

/**
 * One entry of an on-demand inventory lookup (getOnDemand): a vod as the inventory service
 * describes it.
 */
public class InventoryData extends VideoOnDemandData {
}
