package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Error body answered by the platform services on a failed call.
 */
public class ErrorWrapper {

    @SerializedName("error_code")
    public String errorCode;

    @SerializedName("error_message")
    public String errorMessage;

    @SerializedName("error_detail")
    public String errorDetail;
}
