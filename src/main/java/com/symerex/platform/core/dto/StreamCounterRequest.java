package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a stream manager action (play, stop, heartbeat). Position and duration are in
 * milliseconds; duration is 0 for live media.
 */
public class StreamCounterRequest {

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("device_model")
    public String deviceModel;

    @SerializedName("device_name")
    public String deviceName;

    @SerializedName("build_fingerprint")
    public String buildFingerprint;

    @SerializedName("network_type")
    public String networkType;

    @SerializedName("media_id")
    public String mediaId;

    @SerializedName("reference_id")
    public String referenceId;

    @SerializedName("position")
    public long position;

    @SerializedName("duration")
    public long duration;

    @SerializedName("session_id")
    public String sessionId;

    @SerializedName("stream_format")
    public String streamFormat;

    @SerializedName("additional_info")
    public String additionalInfo;
}
