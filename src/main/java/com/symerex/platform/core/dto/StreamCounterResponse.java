package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the stream manager: the keep-alive interval in milliseconds and, when the stream URLs
 * are signed, the signing key.
 */
public class StreamCounterResponse {

    @SerializedName("keep_alive_time")
    public Long keepAliveTime = 0L;

    @SerializedName("url_signing")
    public UrlSigning urlSigning;

    public static class UrlSigning {
        @SerializedName("key")
        public String key;
    }
}
