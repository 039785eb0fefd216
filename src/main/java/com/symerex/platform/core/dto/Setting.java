package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;

/**
 * One profile setting. The value holds the Base64 encoded bytes of the setting text.
 */
public class Setting {

    @SerializedName("key")
    public String key;

    @SerializedName("value")
    public byte[] value;
}
