package com.symerex.client.rest.data;

import com.google.gson.annotations.SerializedName;
import com.squareup.moshi.Json;

import java.util.List;

/**
 * One extended metadata attribute of a program or VOD: a field name and its values, e.g.
 * "em_artist_name_tsi" with the artist names.
 */
public class ExtendedMetaData {
    @SerializedName("field_name")
    @Json(name = "field_name")
    public String fieldName;

    @SerializedName("field_value")
    @Json(name = "field_value")
    public List<String> fieldValue;

    @Override
    public String toString() {
        return fieldName + "=" + fieldValue;
    }
}
