/*
 * Holds a device audience entry: a description, a match string and a list of device type strings,
 * mapped by Gson and passed as an Android Parcelable. The Parcel constructor reads the three
 * values in the order writeToParcel writes them. equals, hashCode and toString each use all three
 * fields.
 */
package com.symerex.platform.core.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.util.TextBuilders;

import io.swagger.annotations.ApiModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Specific Device Audience information.
 */

@ApiModel(description = "Specific Device Audience information.")
public class Device implements Parcelable {
    @SerializedName("description")
    public String description = "";

    /**
     * Kept as an opaque string; nothing here checks its value.
     */
    @SerializedName("match")
    public String match = "";

    /**
     * Mapped from the camelCase key deviceTypes. It starts as an empty list, so a default-built
     * Device can be iterated without a null check.
     */
    @SerializedName("deviceTypes")
    public List<String> deviceTypes = new ArrayList<>();

    /**
     * Specific Device Audience information.
     **/
    public Device() {
        // Implementation is empty.
    }

    public Device(Parcel in) {
        description = (String) in.readValue(null);
        match = (String) in.readValue(null);
        // Reads with a null class loader, which suffices because the list holds only strings.
        deviceTypes = (List<String>) in.readValue(null);
    }

    /**
     * Indents each line after the first by four spaces so a multi-line value stays under its
     * label. A null prints as the word null.
     */
    public final String toIndentedString(java.lang.Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Device.class != o.getClass()) {
            return false;
        }
        Device device = (Device) o;
        // Objects.equals treats two nulls as equal, and the device type lists compare element by
        // element in order.
        return Objects.equals(description, device.description) &&
                Objects.equals(match, device.match) &&
                Objects.equals(deviceTypes, device.deviceTypes);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal Devices share a hash code.
        return Objects.hash(description, match, deviceTypes);
    }

    @Override
    public String toString() {
        return TextBuilders.newBuilderPair("class Device {\n", "    description: ").append(toIndentedString(description))
                                                                      .append("\n")
                                                                      .append("    match: ")
                                                                      .append(toIndentedString(match))
                                                                      .append("\n")
                                                                      .append("    deviceTypes: ")
                                                                      .append(toIndentedString(deviceTypes))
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
        // Writes description, match and deviceTypes in the order the Parcel constructor expects.
        dest.writeValue(description);
        dest.writeValue(match);
        dest.writeValue(deviceTypes);
    }

    /**
     * The Parcelable framework finds this field by name to rebuild Devices and arrays of them.
     */
    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
