package com.symerex.client.auth.data;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

/**
 * The IDM (identity provider) side of a two-pass login: its access and refresh tokens, when the
 * access token was issued and for how long it lives, and the external credential (billing id)
 * that was exchanged for the mobi token.
 */
public class IdmCredentialInfo {

    public String source;

    public String accessToken;

    /** Lifetime of the access token in seconds. */
    public Long expiresIn;

    /** Server time in seconds when the access token was issued. */
    public long authTime;

    public String extCredential;

    public String refreshToken;

    public Map<String, String> extra;

    public IdmCredentialInfo(String source, String accessToken, Long expiresIn, long authTime,
                             String extCredential, String refreshToken, Map<String, String> extra) {
        this.source = source;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.authTime = authTime;
        this.extCredential = extCredential;
        this.refreshToken = refreshToken;
        this.extra = extra;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getExtCredential() {
        return extCredential;
    }

    public long getAccessTokenTimestamp() {
        return authTime;
    }

    /**
     * A missing lifetime counts as 0 seconds.
     */
    public long getAccessTokenDuration() {
        return expiresIn == null ? 0L : expiresIn;
    }

    /**
     * Valid when both an access token and a refresh token are present.
     */
    public boolean isValid() {
        return accessToken != null && !accessToken.isEmpty()
                && refreshToken != null && !refreshToken.isEmpty();
    }

    public IdmCredentialInfo deepCopy() {
        return new IdmCredentialInfo(source, accessToken, expiresIn, authTime, extCredential, refreshToken,
                extra == null ? null : new HashMap<>(extra));
    }

    void writeToParcel(Parcel dest) {
        dest.writeString(source);
        dest.writeString(accessToken);
        dest.writeValue(expiresIn);
        dest.writeLong(authTime);
        dest.writeString(extCredential);
        dest.writeString(refreshToken);
        dest.writeMap(extra);
    }

    @SuppressWarnings("unchecked")
    static IdmCredentialInfo readFromParcel(Parcel source) {
        String src = source.readString();
        String accessToken = source.readString();
        Long expiresIn = (Long) source.readValue(Long.class.getClassLoader());
        long authTime = source.readLong();
        String extCredential = source.readString();
        String refreshToken = source.readString();
        HashMap<String, String> extra = source.readHashMap(String.class.getClassLoader());
        return new IdmCredentialInfo(src, accessToken, expiresIn, authTime, extCredential, refreshToken, extra);
    }

    @Override
    public String toString() {
        return "IdmCredentialInfo(source=" + source + ", authTime=" + authTime + ", expiresIn=" + expiresIn
                + ", hasRefreshToken=" + (refreshToken != null) + ")";
    }
}
