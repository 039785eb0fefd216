/*
 * Holds seven action settings: a content string, a fast-forward flag, four capture start and stop
 * strings, and a midroll flag. Unlike the snake_case classes beside it, Gson maps these from
 * camelCase keys. As a Parcelable, its constructor reads values in the same order writeToParcel
 * writes them, and equals, hashCode and toString each use every field.
 */
package com.symerex.platform.core.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.util.TextBuilders;

import io.swagger.annotations.ApiModel;

import java.util.Objects;

/**
 * Specifies Actions information.
 */
@ApiModel(description = "Specifies Actions information.")
public class Actions implements Parcelable {
    @SerializedName("content")
    public String content = "";
    /**
     * Mapped from the all-lower-case key fastforward, not fastForward; the key must match the JSON
     * exactly.
     */
    @SerializedName("fastforward")
    public Boolean fastforward = false;
    /**
     * The percent and offset values are stored as plain strings; nothing here parses them or
     * checks their ranges, so any text is carried through unchanged.
     */
    @SerializedName("captureStartPercent")
    public String captureStartPercent = "";
    @SerializedName("captureStopPercent")
    public String captureStopPercent = "";
    @SerializedName("captureStartOffset")
    public String captureStartOffset = "";
    @SerializedName("captureStopOffset")
    public String captureStopOffset = "";
    /**
     * Like fastforward, this Boolean defaults to false but can become null from a JSON null or a
     * parcel.
     */
    @SerializedName("captureMidrollDai")
    public Boolean captureMidrollDai = false;

    /**
     * Specifies Actions information.
     **/
    public Actions() {
        // Implementation is empty.
    }

    /**
     * Each read takes the next value written by writeToParcel. The string and Boolean fields need
     * no custom class loader, so null is passed.
     */
    public Actions(Parcel in) {
        content = (String) in.readValue(null);
        fastforward = (Boolean) in.readValue(null);
        captureStartPercent = (String) in.readValue(null);
        captureStopPercent = (String) in.readValue(null);
        captureStartOffset = (String) in.readValue(null);
        captureStopOffset = (String) in.readValue(null);
        captureMidrollDai = (Boolean) in.readValue(null);
    }

    /**
     * Indents each line after the first by four spaces; for example "1\n2" becomes "1\n    2". A
     * null prints as the word null.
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
        // Requires the exact class, so a subclass instance never equals an Actions.
        if (o == null || Actions.class != o.getClass()) {
            return false;
        }
        Actions actions = (Actions) o;
        // Objects.equals treats two nulls as equal, so null flags or strings compare without
        // throwing.
        return Objects.equals(content, actions.content) &&
                Objects.equals(fastforward, actions.fastforward) &&
                Objects.equals(captureStartPercent, actions.captureStartPercent) &&
                Objects.equals(captureStopPercent, actions.captureStopPercent) &&
                Objects.equals(captureStartOffset, actions.captureStartOffset) &&
                Objects.equals(captureStopOffset, actions.captureStopOffset) &&
                Objects.equals(captureMidrollDai, actions.captureMidrollDai);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal instances share a hash code.
        return Objects.hash(content, fastforward, captureStartPercent, captureStopPercent, captureStartOffset, captureStopOffset, captureMidrollDai);
    }

    @Override
    public String toString() {
        // Prints each field as "    name: value" on its own line between the class header and a
        // closing brace.
        return TextBuilders.newBuilderPair("class Actions {\n", "    content: ").append(toIndentedString(content))
                                                                   .append("\n")
                                                                   .append("    fastforward: ")
                                                                   .append(toIndentedString(fastforward))
                                                                   .append("\n")
                                                                   .append("    captureStartPercent: ")
                                                                   .append(toIndentedString(captureStartPercent))
                                                                   .append("\n")
                                                                   .append("    captureStopPercent: ")
                                                                   .append(toIndentedString(captureStopPercent))
                                                                   .append("\n")
                                                                   .append("    captureStartOffset: ")
                                                                   .append(toIndentedString(captureStartOffset))
                                                                   .append("\n")
                                                                   .append("    captureStopOffset: ")
                                                                   .append(toIndentedString(captureStopOffset))
                                                                   .append("\n")
                                                                   .append("    captureMidrollDai: ")
                                                                   .append(toIndentedString(captureMidrollDai))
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
        // The order here must match the Parcel constructor's reads one for one.
        dest.writeValue(content);
        dest.writeValue(fastforward);
        dest.writeValue(captureStartPercent);
        dest.writeValue(captureStopPercent);
        dest.writeValue(captureStartOffset);
        dest.writeValue(captureStopOffset);
        dest.writeValue(captureMidrollDai);
    }

    /**
     * The Parcelable framework looks this field up by name to recreate instances and arrays.
     */
    public static final Parcelable.Creator<Actions> CREATOR = new Parcelable.Creator<Actions>() {
        public Actions createFromParcel(Parcel in) {
            return new Actions(in);
        }

        public Actions[] newArray(int size) {
            return new Actions[size];
        }
    };
}
