/*
 * Carries an error's class and code for a logged error payload, written by Gson as error_class and
 * error_code, each defaulting to "NA"; two instances are equal when both strings match, and the
 * hash combines the same two fields.
 */
package com.symerex.client.connect.core.log.event.payload.error;

import com.google.gson.annotations.SerializedName;

import app.analytics.CachedJsonObject;

import java.util.Objects;

public class ErrorInfo extends CachedJsonObject {

    @SerializedName("error_class")
    public String ErrorReasonClass = "NA";

    @SerializedName("error_code")
    public String ErrorCode = "NA";

    public ErrorInfo() {
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || ErrorInfo.class != o.getClass()) {
            return false;
        }

        ErrorInfo other = (ErrorInfo) o;

        return  (Objects.equals(ErrorReasonClass, other.ErrorReasonClass) &&
                Objects.equals(ErrorCode, other.ErrorCode));
    }


    @Override
    public int hashCode() {
        return (Objects.hash(ErrorReasonClass, ErrorCode));
    }
}
