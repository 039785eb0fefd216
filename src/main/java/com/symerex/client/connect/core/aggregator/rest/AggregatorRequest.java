package com.symerex.client.connect.core.aggregator.rest;

import com.symerex.client.connect.core.Constants;

/**
 * Request for AggregatorTileSource: what kind of tile lookup to make and, for TILE_BY_ID and
 * TILE_BY_NAME, the tile id or name it is made for.
 */
public class AggregatorRequest {

    private final Constants.AggregatorRequestType requestType;
    private final String tileIdentifier;

    public AggregatorRequest(Constants.AggregatorRequestType requestType, String tileIdentifier) {
        this.requestType = requestType;
        this.tileIdentifier = tileIdentifier;
    }

    public Constants.AggregatorRequestType getRequestType() {
        return requestType;
    }

    public String getTileIdentifier() {
        return tileIdentifier;
    }
}
