package com.symerex.client.rest.data;

import com.symerex.client.rest.data.sharedref.SharedRefSearchHit;

/**
 * One hit of a detailed search. Exactly one member of result is set, by the hit's ref type.
 */
public class SearchHitDetails {
    public String ref_id;
    public String ref_type;
    public Result result;

    public static class Result {
        public SharedRefSearchHit shared_ref;
        public SeriesData series;
        public ProgramData program;
        public VideoOnDemandData vod;
        public ChannelData channel;
    }
}
