/*
 * Holds the parameters of a channel lookup, a request type plus an id, a query and an id list,
 * built only through a static factory.
 */
package com.symerex.client.connect.core.epg;

import java.util.List;

public class ChannelRequest {
    public static enum RequestType {
        CHANNEL_ID, CHANNEL_ALL
    }

    public RequestType requestType;
    public String channelId;
    public String query;
    public List<String> channelIds;

    /**
     * Private, so instances come only from create, which stores every argument as given, nulls
     * included.
     */
    private ChannelRequest(RequestType requestType, String channelId, String query, List<String> channelIds) {
        this.requestType = requestType;
        this.channelId = channelId;
        this.query = query;
        this.channelIds = channelIds;
    }

    /**
     * channelIds are matched against the channels' SKU ids.
     */
    public static ChannelRequest create(RequestType requestType, String channelId, String query, List<String> channelIds) {
        return new ChannelRequest(requestType, channelId, query, channelIds);
    }
}
