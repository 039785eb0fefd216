package com.symerex.client.rest.data;

/**
 * One hit of a plain search: the id and ref type ("vod", "series", "program", "channel",
 * "shared_ref") of the matched item; details are fetched separately.
 */
public class SearchHit {
    public String ref_id;
    public String ref_type;
}
