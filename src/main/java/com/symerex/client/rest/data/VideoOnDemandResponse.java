package com.symerex.client.rest.data;

import java.util.List;

/**
 * On-demand inventories answered for a list of inventory ids.
 */
public class VideoOnDemandResponse {
    public List<InventoryData> inventories;
}
