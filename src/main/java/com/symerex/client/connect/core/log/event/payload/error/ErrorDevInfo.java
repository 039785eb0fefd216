/*
 * Holds one error string for a logged error payload, which Gson writes under the key error_message
 * and which defaults to "NA"; equality and hash code depend only on that string.
 */
package com.symerex.client.connect.core.log.event.payload.error;

import com.google.gson.annotations.SerializedName;

import app.analytics.CachedJsonObject;

import java.util.Objects;

public class ErrorDevInfo extends CachedJsonObject {

    @SerializedName("error_message")
    public String ErrorCodeSystem = "NA";

    public ErrorDevInfo() {}

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Requires an exact class match, so a subclass instance never compares equal to a plain
        // ErrorDevInfo.
        if (o == null || ErrorDevInfo.class != o.getClass()) {
            return false;
        }

        ErrorDevInfo other = (ErrorDevInfo) o;

        return  Objects.equals(ErrorCodeSystem, other.ErrorCodeSystem);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ErrorCodeSystem);
    }

}
