package com.symerex.client.rest.data;

/**
 * The zone id of a postal code, as answered by the zone id lookup. Empty when the server knows
 * no zone for the code.
 */
public class ZoneId {

    public String zoneid = "";
}
