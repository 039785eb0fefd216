/*
 * Models the account a user holds with a partner: the partner's name and the account id there. It
 * is read from JSON under snake_case keys and passed between Android components as a Parcelable.
 * Both fields default to empty strings. equals and hashCode use both fields together, and
 * writeToParcel writes partnerName before partnerAccountId, the order in which the Parcel
 * constructor reads them back.
 */
package com.symerex.platform.core.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.util.TextBuilders;

import io.swagger.annotations.ApiModel;

import java.util.Objects;

/**
 * PartnerAccount
 */

@ApiModel(description = "The account held with a partner.")
public class PartnerAccount implements Parcelable {

    @SerializedName("partner_name")
    public String partnerName = "";

    /**
     * Maps the JSON key "partner_account_id". The value stays "" until deserialization or a caller
     * sets it.
     */
    @SerializedName("partner_account_id")
    public String partnerAccountId = "";

    public PartnerAccount() {
    }

    /**
     * Reads values in the order writeToParcel writes them.
     */
    public PartnerAccount(Parcel in) {
        partnerName = (String) in.readValue(null);
        // Each readValue consumes the next written slot, so swapping these two reads would put the
        // account id into partnerName.
        partnerAccountId = (String) in.readValue(null);
    }

    /**
     * Indents continuation lines of a nested multi-line toString by four spaces. Null prints as
     * "null".
     */
    public final String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // Example: "a\nb" becomes "a\n    b", which keeps nested lines aligned under the field
        // label in toString.
        return o.toString().replace("\n", "\n    ");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so subclasses never compare equal to a
        // PartnerAccount.
        if (o == null || PartnerAccount.class != o.getClass()) {
            return false;
        }
        PartnerAccount account = (PartnerAccount) o;
        return Objects.equals(partnerName, account.partnerName) &&
                Objects.equals(partnerAccountId, account.partnerAccountId);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, which keeps hash-based collections consistent.
        return Objects.hash(partnerName, partnerAccountId);
    }

    @Override
    public String toString() {
        // Renders both fields on their own lines, each passed through toIndentedString, so a null
        // field prints as null.
        return TextBuilders.newBuilderPair("class PartnerAccount {\n", "    partnerName: ").append(toIndentedString(partnerName))
                                                                              .append("\n")
                                                                              .append("    partnerAccountId: ")
                                                                              .append(toIndentedString(partnerAccountId))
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
        // This order is the parcel format. It must mirror the Parcel constructor.
        dest.writeValue(partnerName);
        dest.writeValue(partnerAccountId);
    }

    /**
     * Android unmarshals Parcelables through this public static CREATOR. createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<PartnerAccount> CREATOR = new Parcelable.Creator<PartnerAccount>() {
        public PartnerAccount createFromParcel(Parcel in) {
            return new PartnerAccount(in);
        }

        public PartnerAccount[] newArray(int size) {
            return new PartnerAccount[size];
        }
    };
}
