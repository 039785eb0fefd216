package com.symerex.client.rest.data;

import com.google.gson.annotations.SerializedName;

/**
 * One recommended item: the metadata root id and its ref type ("series" or a shared ref).
 */
public class Recommendation {
    public String metadata_root_id;

    @SerializedName("ref_type")
    public String refType;

    public double score;
}
