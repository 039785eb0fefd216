package com.symerex.client.rest.data.sharedref;

/**
 * An asset reference of a search hit with the channel and air window (epoch seconds) of the
 * hinted program.
 */
public class HintedAssetRef extends AssetRef {
    public String channel_id;
    public long start_time;
    public long end_time;
    public long runtime;
}
