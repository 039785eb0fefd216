package com.symerex.client.rest.data.sharedref;

/**
 * A reference to one asset of a shared ref by id and ref type ("program", "vod").
 */
public class AssetRef {
    public String ref_id;
    public String ref_type;
}
