package com.symerex.platform.identity.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a PIN validation: the PIN, the current access token and the device id.
 */
public class TokensRequest {

    @SerializedName("pin")
    public String pin;

    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("refresh_token")
    public String refreshToken;

    @SerializedName("ip_address")
    public String ipAddress;
}
