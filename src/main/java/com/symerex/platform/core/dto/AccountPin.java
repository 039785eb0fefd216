/*
 * Wraps a single account PIN string that Gson maps under the key pin and that Android can pass as
 * a Parcelable. equals, hashCode and toString all depend only on that string.
 */
package com.symerex.platform.core.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.util.TextBuilders;

import io.swagger.annotations.ApiModel;

import java.util.Objects;

/**
 * AccountPin
 */
@ApiModel(description = "Pin details for user account")
public class AccountPin implements Parcelable {
    /**
     * Starts as an empty string but can become null from a JSON null or from a parcel that carried
     * null.
     */
    @SerializedName("pin")
    public String pin = "";

    /**
     * Pin details for user account
     **/
    public AccountPin() {
        // Implementation is empty.
    }

    public AccountPin(Parcel in) {
        pin = (String) in.readValue(null);
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || AccountPin.class != o.getClass()) {
            return false;
        }
        AccountPin accountPin = (AccountPin) o;
        return Objects.equals(pin, accountPin.pin);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pin);
    }

    @Override
    public String toString() {
        // Does the null check and four-space indentation inline instead of through a helper,
        // printing the pin value itself or the word null.
        return TextBuilders.newBuilderPair("class AccountPin {\n", "    pin: ").append((pin == null ? "null" : pin.toString().replace("\n", "\n    ")))
                                                                                                                                             .append("\n")
                                                                                                                                             .append("}")
                                                                                                                                             .toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the one value that the Parcel constructor reads back.
        dest.writeValue(pin);
    }

    /**
     * The Parcelable framework looks up this field by name to recreate instances and arrays.
     */
    public static final Parcelable.Creator<AccountPin> CREATOR = new Parcelable.Creator<AccountPin>() {
        public AccountPin createFromParcel(Parcel in) {
            return new AccountPin(in);
        }

        public AccountPin[] newArray(int size) {
            return new AccountPin[size];
        }
    };
}
