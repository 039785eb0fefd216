/*
 * Gson fills these fields from an auth manager answer by their snake_case JSON names, and a name
 * missing from the JSON leaves its field null.
 */
package com.symerex.platform.identity.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Tokens answered by the auth manager.
 */
public class Token {

    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("refresh_token")
    public String refreshToken;

    @SerializedName("token_type")
    public String tokenType;

    @SerializedName("expires_in")
    public Long expiresIn;
}
