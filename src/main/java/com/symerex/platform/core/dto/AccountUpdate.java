/*
 * Holds seven account fields: the id, three address fields, region, fips code and extended
 * properties, without Account's status, flag and partner fields. Gson maps it by snake_case keys,
 * and as a Parcelable it reads fields in the same order writeToParcel writes them. equals,
 * hashCode and toString each use all seven fields.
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
 * Account object.
 */
@ApiModel(description = "Account object.")
public class AccountUpdate implements Parcelable {
    /**
     * The empty-string defaults survive only when the JSON omits a key; an explicit JSON null
     * replaces them with null.
     */
    @SerializedName("account_id")
    public String accountId = "";
    @SerializedName("address_country")
    public String addressCountry = "";
    @SerializedName("address_state")
    public String addressState = "";
    @SerializedName("address_postal_code")
    public String addressPostalCode = "";
    @SerializedName("region")
    public String region = "";
    @SerializedName("fips_code")
    public String fipsCode = "";
    /**
     * Starts as an empty list, so a default-built instance can be iterated without a null check.
     */
    @SerializedName("extended_property")
    public List<ExtendedProperty> extendedProperty = new ArrayList<>();

    /**
     * Account object.
     **/
    public AccountUpdate() {
        // Implementation is empty.
    }

    /**
     * Reads in writeToParcel's exact order; inserting or moving a field on only one side would
     * shift every later value into the wrong field.
     */
    public AccountUpdate(Parcel in) {
        accountId = (String) in.readValue(null);
        addressCountry = (String) in.readValue(null);
        addressState = (String) in.readValue(null);
        addressPostalCode = (String) in.readValue(null);
        region = (String) in.readValue(null);
        fipsCode = (String) in.readValue(null);
        // Passes ExtendedProperty's class loader so the list's elements can be restored.
        extendedProperty = (List<ExtendedProperty>) in.readValue(ExtendedProperty.class.getClassLoader());
    }

    /**
     * Indents each line after the first by four spaces; for example "x\ny" becomes "x\n    y". A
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
        // Requires the exact class, so a subclass instance never equals an AccountUpdate.
        if (o == null || AccountUpdate.class != o.getClass()) {
            return false;
        }
        AccountUpdate accountUpdate = (AccountUpdate) o;
        // Objects.equals treats two nulls as equal, and the extended property lists compare
        // element by element in order.
        return Objects.equals(accountId, accountUpdate.accountId) &&
                Objects.equals(addressCountry, accountUpdate.addressCountry) &&
                Objects.equals(addressState, accountUpdate.addressState) &&
                Objects.equals(addressPostalCode, accountUpdate.addressPostalCode) &&
                Objects.equals(region, accountUpdate.region) &&
                Objects.equals(fipsCode, accountUpdate.fipsCode) &&
                Objects.equals(extendedProperty, accountUpdate.extendedProperty);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal instances share a hash code.
        return Objects.hash(accountId, addressCountry, addressState, addressPostalCode, region, fipsCode, extendedProperty);
    }

    @Override
    public String toString() {
        // Emits one "    name: value" line per field between the class header and a closing brace,
        // with each value run through toIndentedString.
        return TextBuilders.newBuilderPair("class AccountUpdate {\n", "    accountId: ").append(toIndentedString(accountId))
                                                                            .append("\n")
                                                                            .append("    addressCountry: ")
                                                                            .append(toIndentedString(addressCountry))
                                                                            .append("\n")
                                                                            .append("    addressState: ")
                                                                            .append(toIndentedString(addressState))
                                                                            .append("\n")
                                                                            .append("    addressPostalCode: ")
                                                                            .append(toIndentedString(addressPostalCode))
                                                                            .append("\n")
                                                                            .append("    region: ")
                                                                            .append(toIndentedString(region))
                                                                            .append("\n")
                                                                            .append("    fipsCode: ")
                                                                            .append(toIndentedString(fipsCode))
                                                                            .append("\n")
                                                                            .append("    extendedProperty: ")
                                                                            .append(toIndentedString(extendedProperty))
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
        // Defines the order the Parcel constructor reads back; keep both lists of seven in step.
        dest.writeValue(accountId);
        dest.writeValue(addressCountry);
        dest.writeValue(addressState);
        dest.writeValue(addressPostalCode);
        dest.writeValue(region);
        dest.writeValue(fipsCode);
        dest.writeValue(extendedProperty);
    }

    /**
     * The Parcelable framework finds this field by name to rebuild instances and arrays.
     */
    public static final Parcelable.Creator<AccountUpdate> CREATOR = new Parcelable.Creator<AccountUpdate>() {
        public AccountUpdate createFromParcel(Parcel in) {
            return new AccountUpdate(in);
        }

        public AccountUpdate[] newArray(int size) {
            return new AccountUpdate[size];
        }
    };
}
