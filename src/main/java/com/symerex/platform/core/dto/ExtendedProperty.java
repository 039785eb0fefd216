/*
 * Models one name/value pair of an account's extended properties, read from JSON through the Gson
 * field names and passed between Android components as a Parcelable. Both fields start as empty
 * strings. Equality, hashing and the text form all cover the same two fields. The parcel form
 * writes name, then value, and the Parcel constructor reads them back in that order when CREATOR
 * rebuilds an instance.
 */
package com.symerex.platform.core.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.util.TextBuilders;

import io.swagger.annotations.ApiModel;

import java.util.Objects;

/**
 * ExtendedProperty
 */

@ApiModel(description = "One name/value pair of an account's extended properties.")
public class ExtendedProperty implements Parcelable {

    /**
     * Maps the JSON key "name". An instance built without input holds "" rather than null.
     */
    @SerializedName("name")
    public String name = "";

    @SerializedName("value")
    public String value = "";

    public ExtendedProperty() {
    }

    /**
     * Reads values in the order writeToParcel writes them.
     */
    public ExtendedProperty(Parcel in) {
        // readValue returns Object, so a non-string value in this slot would throw
        // ClassCastException here.
        name = (String) in.readValue(null);
        value = (String) in.readValue(null);
    }

    /**
     * Indents continuation lines of a nested multi-line toString by four spaces. Null prints as
     * "null".
     */
    public final String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison means a subclass instance never equals an ExtendedProperty, even
        // with matching fields.
        if (o == null || ExtendedProperty.class != o.getClass()) {
            return false;
        }
        ExtendedProperty property = (ExtendedProperty) o;
        return Objects.equals(name, property.name) &&
                Objects.equals(value, property.value);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects share a hash code.
        return Objects.hash(name, value);
    }

    @Override
    public String toString() {
        return TextBuilders.newBuilderPair("class ExtendedProperty {\n", "    name: ").append(toIndentedString(name))
                                                                              .append("\n")
                                                                              .append("    value: ")
                                                                              .append(toIndentedString(value))
                                                                              .append("\n")
                                                                              .append("}")
                                                                              .toString();
    }

    @Override
    public int describeContents() {
        // Zero tells the framework the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format. It must mirror the Parcel constructor.
        dest.writeValue(name);
        dest.writeValue(value);
    }

    /**
     * The parcel framework looks up this public static field to rebuild instances. newArray
     * supplies typed arrays of the requested size.
     */
    public static final Parcelable.Creator<ExtendedProperty> CREATOR = new Parcelable.Creator<ExtendedProperty>() {
        public ExtendedProperty createFromParcel(Parcel in) {
            return new ExtendedProperty(in);
        }

        public ExtendedProperty[] newArray(int size) {
            return new ExtendedProperty[size];
        }
    };
}
