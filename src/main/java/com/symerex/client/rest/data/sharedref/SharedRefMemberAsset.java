package com.symerex.client.rest.data.sharedref;

import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.VideoOnDemandData;

/**
 * One member of a shared ref; asset holds the resolved program or vod.
 */
public class SharedRefMemberAsset extends AssetRef {
    public Asset asset;

    public static class Asset {
        public ProgramData program;
        public VideoOnDemandData vod;
    }
}
