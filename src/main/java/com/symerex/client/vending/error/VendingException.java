/*
 * Describes a failed vending operation as an error category plus an optional code, detail and
 * message. One constructor takes the category and message directly. The other builds everything
 * from a Retrofit response: a null response is treated as a network error, and otherwise
 * error_code, error_detail and error_message are read from the JSON error body. The getters turn a
 * null code or message into an empty string for callers.
 */
package com.symerex.client.vending.error;

import com.symerex.client.rest.MobiRestUtility;
import com.symerex.client.vending.VendingManager;

import app.util.TextBuilders;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class VendingException extends Exception {

    public static final long serialVersionUID = 4525967668479557556L;

    public VendingManager.ErrorType mErrorType;

    public String mErrorCode;

    public String mErrorDetail;

    public String mErrorMessage;

    public Boolean mIsNetworkError = false;

    public VendingException(VendingManager.ErrorType errorType, String errorMessage) {
        mErrorType = errorType;
        mErrorMessage = errorMessage;
        // True only when the category is NETWORK_ERROR; a null category gives false.
        mIsNetworkError = errorType != null && errorType == VendingManager.ErrorType.NETWORK_ERROR;
        mErrorCode = "";
        mErrorDetail = "";
    }

    public VendingException(Response<?> response) {
        // Only the category is set on this path, so mIsNetworkError keeps its false default and
        // code, detail and message stay null.
        if (response == null) {
            mErrorType = VendingManager.ErrorType.NETWORK_ERROR;
            return;
        }

        mErrorType = VendingManager.ErrorType.SERVER_ERROR;

        try {
            // JSONObject.get throws JSONException for a missing key. A body that has error_code
            // but lacks error_detail therefore keeps the code already read, then falls into the
            // catch, where the message is replaced.
            JSONObject json = MobiRestUtility.fromStreamToJSONObject(response.errorBody().byteStream());
            mErrorCode = (String) json.get("error_code");
            mErrorDetail = (String) json.get("error_detail");
            mErrorMessage = (String) json.get("error_message");
        } catch (IOException | JSONException e) {
            // If the error body can't be parsed, fall back to the response message
            mErrorMessage = response.message();
            e.printStackTrace();
        }
    }

    /**
     * Gives an empty string instead of null, which covers the null-response path where the code is
     * never set.
     */
    public String getErrorCode() {
        return mErrorCode == null ? "" : mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage == null ? "" : mErrorMessage;
    }

    @Override
    public String toString() {
        return TextBuilders.newBuilderOf("VendingException [ErrorType=").append(mErrorType)
                                                            .append(", ErrorCode=")
                                                            .append(mErrorCode)
                                                            .append(", ErrorDetail=")
                                                            .append(mErrorDetail)
                                                            .append(", ErrorMessage=")
                                                            .append(mErrorMessage)
                                                            .append(", NetworkError=")
                                                            .append(mIsNetworkError)
                                                            .append("]")
                                                            .toString();
    }
}
