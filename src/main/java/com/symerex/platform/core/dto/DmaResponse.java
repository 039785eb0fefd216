/*
 * Holds a DMA name and zip code, mapped by Gson from dma_name and zip_code and passed as an
 * Android Parcelable. The Parcel constructor reads the two values in the order writeToParcel
 * writes them. equals and hashCode compare both fields, and toString prints them.
 */
package com.symerex.platform.core.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.util.TextBuilders;

import io.swagger.annotations.ApiModel;

import java.util.Objects;

/**
 * DMA Properties for provided zip or ip
 */

@ApiModel(description = "DMA Properties for provided zip or ip")
public class DmaResponse implements Parcelable {
    @SerializedName("dma_name")
    public String dmaName = "";

    /**
     * Stored as a string rather than a number, so any leading zero in the code is kept.
     */
    @SerializedName("zip_code")
    public String zipCode = "";

    /**
     * DMA Properties for provided zip or ip
     **/

    public DmaResponse() {
        // Implementation is empty
    }

    /**
     * Reads dmaName first and zipCode second, mirroring writeToParcel; swapping either side would
     * swap the two values.
     */
    public DmaResponse(Parcel in) {
        dmaName = (String) in.readValue(null);
        zipCode = (String) in.readValue(null);
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact class, so a subclass instance never equals a DmaResponse.
        if (o == null || DmaResponse.class != o.getClass()) {
            return false;
        }
        DmaResponse dmaResponse = (DmaResponse) o;
        // Objects.equals treats two nulls as equal, so responses missing both values still compare
        // equal.
        return Objects.equals(dmaName, dmaResponse.dmaName) &&
                Objects.equals(zipCode, dmaResponse.zipCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dmaName, zipCode);
    }

    @Override
    public String toString() {
        // Does the null check and four-space indentation inline for each field, printing the word
        // null for a missing value.
        return TextBuilders.newBuilderPair("class DmaResponse {\n", "    dmaName: ").append(dmaName == null ? "null" :
                dmaName.toString().replace("\n", "\n    ")).append("\n")
                                                                          .append("    zipCode: ")
                                                                          .append(zipCode == null ? "null" :
                                                                                  zipCode.toString().replace("\n",
                                                                                  "\n    ")).append("\n")
                                                                          .append("}")
                                                                          .toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(dmaName);
        dest.writeValue(zipCode);
    }

    /**
     * The Parcelable framework looks this field up by name to recreate instances and arrays.
     */
    public static final Parcelable.Creator<DmaResponse> CREATOR = new Parcelable.Creator<DmaResponse>() {
        public DmaResponse createFromParcel(Parcel in) {
            return new DmaResponse(in);
        }

        public DmaResponse[] newArray(int size) {
            return new DmaResponse[size];
        }
    };
}
