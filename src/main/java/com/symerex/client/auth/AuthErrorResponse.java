/*
 * Holds an authentication error's code, detail and message, plus an HTTP status attached through
 * the chaining httpCode setter, and classifies the error. Static helpers sort raw HTTP statuses,
 * while instance methods compare error_code case-insensitively against the constant codes to
 * decide whether a token refresh can help or should be retried. The string fields start empty
 * rather than null, so these comparisons work on a fresh instance.
 */
package com.symerex.client.auth;

import com.symerex.client.rest.data.device.DeviceErrors;

@Deprecated
public class AuthErrorResponse {
    public static final String ACCOUNT_DELETED = "IDM4012";
    public static final String ACCOUNT_DISABLED = "IDM4011";
    public static final String ACCOUNT_DOESNT_EXIST = "IDM4013";
    public static final String ACCOUNT_STATUS_NOT_ACTIVE = "IDAM4011";
    public static final String ACCOUNT_SUSPENDED = "IDM4010";
    public static final String INCORRECT_USERNAME_PASSWORD = "IDAM4013";
    public static final String IP_ADDRESS_CHANGED = "IDM4015";
    public static final String LIMITED_RESOURCE = "STRMGR412";
    public static final String STREAM_IP_LIMIT = "STRMGR409";
    public static final int HTTP_400 = 400;
    public static final int HTTP_401 = 401;
    public static final int HTTP_403 = 403;
    public static final int HTTP_500 = 500;
    public static final String DEVICE_LIMIT_EXCEEDED = "AM-108";
    public static final String TOKEN_REQ_ERR_IDAM4008 = "IDAM4008";
    public static final String TOKEN_REQ_ERR_IDAM4009 = "IDAM4009";
    public static final String INCORRECT_PIN = "AM-110";
    public static final String TAG = "AuthErrorResponse";
    public String error_code = "";
    public String error_detail = "";
    public String error_message = "";
    /**
     * -1 means no HTTP status has been attached yet.
     */
    public int httpErrorCode = -1;

    /**
     * Any status of 500 or above counts, so 503 returns true and 499 false.
     */
    public static boolean isInternalServerError(int statusCode) {
        return statusCode >= HTTP_500;
    }

    /**
     * Only the three exact statuses 400, 401 and 403 return true.
     */
    public static boolean isTokenExpireErrCode(int statusCode) {
        if ((statusCode != HTTP_400) && (statusCode != HTTP_401) && (statusCode != HTTP_403)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True when error_code matches any of the listed account, stream-limit or PIN codes, or
     * DeviceErrors recognises it; case is ignored, so "idm4010" matches like IDM4010.
     */
    public boolean cannotRecoverWithTokenRefresh() {
        if (!error_code.equalsIgnoreCase(ACCOUNT_SUSPENDED) && !error_code.equalsIgnoreCase(ACCOUNT_DISABLED)
                && !error_code.equalsIgnoreCase(ACCOUNT_DELETED)
                && !error_code.equalsIgnoreCase(ACCOUNT_DOESNT_EXIST)
                && !error_code.equalsIgnoreCase(LIMITED_RESOURCE)
                && !error_code.equalsIgnoreCase(STREAM_IP_LIMIT)
                && !error_code.equalsIgnoreCase(INCORRECT_PIN)
                && !DeviceErrors.isDeviceError(error_code)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns this so the status can be set in the same expression that builds or returns the
     * response.
     */
    public AuthErrorResponse httpCode(int errorCode) {
        httpErrorCode = errorCode;
        return this;
    }

    public boolean isSuspendedErrorCode() {
        return error_code.equalsIgnoreCase(ACCOUNT_STATUS_NOT_ACTIVE);
    }

    public boolean shouldRetryIDAMRefresh() {
        return error_code.equalsIgnoreCase(TOKEN_REQ_ERR_IDAM4008)
                || error_code.equalsIgnoreCase(TOKEN_REQ_ERR_IDAM4009);
    }

    @Override
    public String toString() {
        return new StringBuilder("{\nerror_code = ").append(error_code).append(",\nerror_detail = ").append(error_detail)
                .append(",\nerror_message = ").append(error_message).append("\n}").toString();
    }

    public int httpCode() {
        return httpErrorCode;
    }
}
