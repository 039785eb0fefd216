/*
 * Holds the two token parts of a login and converts them to and from an Android parcel. The mobi
 * token and the IDM credentials may each be null, and hasTokens and isValid are the checks callers
 * use before relying on the token. deepCopy gives a separate copy, so later changes to one
 * object's token fields do not reach the other. Parcel writing and reading must follow the same
 * field order, because a parcel carries no field names.
 */
package com.symerex.client.auth.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.symerex.platform.identity.dto.Token;

/**
 * The tokens of a login: the mobi token pair answered by the auth manager and, for a two-pass
 * login, the IDM credentials it was exchanged from. Stored as JSON by the token store and handed
 * from the login screen to the prompter as a parcel.
 */
public class AuthenticationInfo implements Parcelable {

    public Token authTokenResponse;

    public IdmCredentialInfo idmCredentialInfo;

    public AuthenticationInfo(Token authTokenResponse, IdmCredentialInfo idmCredentialInfo) {
        this.authTokenResponse = authTokenResponse;
        this.idmCredentialInfo = idmCredentialInfo;
    }

    public Token getToken() {
        return authTokenResponse;
    }

    public IdmCredentialInfo getIdmCredentialInfo() {
        return idmCredentialInfo;
    }

    /**
     * True when an access token is present, whether or not it has expired.
     */
    public boolean hasTokens() {
        // An empty access token counts the same as a missing one.
        return authTokenResponse != null && authTokenResponse.accessToken != null
                && !authTokenResponse.accessToken.isEmpty();
    }

    /**
     * True when there is an access token with a known lifetime, so its expiry can be computed.
     */
    public boolean isValid() {
        // For example, an access token of "abc" with expiresIn null gives hasTokens true but
        // isValid false.
        return hasTokens() && authTokenResponse.expiresIn != null;
    }

    public AuthenticationInfo deepCopy() {
        // The Token is copied field by field, so changing the copy's token fields leaves this
        // object untouched; the IDM part is copied through its own deepCopy, which also copies its
        // extra map.
        Token token = null;
        if (authTokenResponse != null) {
            token = new Token();
            token.accessToken = authTokenResponse.accessToken;
            token.refreshToken = authTokenResponse.refreshToken;
            token.tokenType = authTokenResponse.tokenType;
            token.expiresIn = authTokenResponse.expiresIn;
        }
        return new AuthenticationInfo(token, idmCredentialInfo == null ? null : idmCredentialInfo.deepCopy());
    }

    @Override
    public String toString() {
        // Only whether tokens exist and their lifetime are printed, never the token strings, so
        // this text can go to logs.
        return "AuthenticationInfo(hasTokens=" + hasTokens() + ", expiresIn="
                + (authTokenResponse == null ? null : authTokenResponse.expiresIn)
                + ", idmCredentialInfo=" + idmCredentialInfo + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nullable part is written after an int flag, 1 when present and 0 when absent;
        // createFromParcel reads the flag first, so both methods must change together.
        dest.writeInt(authTokenResponse != null ? 1 : 0);
        if (authTokenResponse != null) {
            dest.writeString(authTokenResponse.accessToken);
            dest.writeString(authTokenResponse.refreshToken);
            dest.writeString(authTokenResponse.tokenType);
            // writeValue is used for the boxed lifetime, so a null expiresIn comes back as null
            // instead of 0.
            dest.writeValue(authTokenResponse.expiresIn);
        }
        dest.writeInt(idmCredentialInfo != null ? 1 : 0);
        if (idmCredentialInfo != null) {
            idmCredentialInfo.writeToParcel(dest);
        }
    }

    public static final Creator CREATOR = new Creator();

    public static final class Creator implements Parcelable.Creator<AuthenticationInfo> {

        public AuthenticationInfo create(Token token, IdmCredentialInfo idmCredentialInfo) {
            return new AuthenticationInfo(token, idmCredentialInfo);
        }

        /**
         * Has the same result as create.
         */
        public AuthenticationInfo fromToken(Token token, IdmCredentialInfo idmCredentialInfo) {
            return create(token, idmCredentialInfo);
        }

        @Override
        public AuthenticationInfo createFromParcel(Parcel source) {
            Token token = null;
            if (source.readInt() == 1) {
                token = new Token();
                token.accessToken = source.readString();
                token.refreshToken = source.readString();
                token.tokenType = source.readString();
                // The cast holds because writeToParcel wrote this slot with writeValue from a Long
                // or null.
                token.expiresIn = (Long) source.readValue(Long.class.getClassLoader());
            }
            IdmCredentialInfo idm = null;
            if (source.readInt() == 1) {
                idm = IdmCredentialInfo.readFromParcel(source);
            }
            return new AuthenticationInfo(token, idm);
        }

        @Override
        public AuthenticationInfo[] newArray(int size) {
            return new AuthenticationInfo[size];
        }
    }
}
