/*
 * Holds an account record that Gson maps from snake_case JSON keys and that Android can pass
 * between components as a Parcelable. Every field starts with a non-null default (empty string,
 * false or an empty list) except status, which starts null. The Parcel constructor reads values in
 * exactly the order writeToParcel writes them, so the two must always change together. equals,
 * hashCode and toString each cover all twelve fields.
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
 * Account
 */

@ApiModel(description = "Account object.")
public class Account implements Parcelable {
    /**
     * These defaults hold only when the key is absent from the JSON; an explicit JSON null still
     * stores null, so readers should not assume non-null fields.
     */
    @SerializedName("account_id")
    public String accountId = "";

    @SerializedName("has_uv_access")
    public Boolean hasUvAccess = false;

    /**
     * Decoded by AccountEntityStatus.Adapter, which returns null for an unrecognized string, so
     * null here can mean the status was absent or was not one of the four known values.
     */
    @SerializedName("status")
    public AccountEntityStatus status = null;

    @SerializedName("pin_enabled")
    public Boolean pinEnabled = false;

    @SerializedName("parental_control_enabled")
    public Boolean parentalControlEnabled = false;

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
     * Both lists start empty rather than null, so a default-built Account can be iterated without
     * a null check.
     */
    @SerializedName("extended_property")
    public List<ExtendedProperty> extendedProperty = new ArrayList<>();

    @SerializedName("partner_account")
    public List<PartnerAccount> partnerAccount = new ArrayList<>();

    public Account() {
        // Implementation is empty.
    }

    /**
     * Each readValue consumes the next value that writeToParcel wrote; reordering either side
     * would shift every later field into the wrong slot. Strings and Booleans are read with a null
     * loader, while reads that may hold app types pass the loader of their class.
     */
    public Account(Parcel in) {
        accountId = (String) in.readValue(null);
        hasUvAccess = (Boolean) in.readValue(null);
        status = (AccountEntityStatus) in.readValue(AccountEntityStatus.class.getClassLoader());
        pinEnabled = (Boolean) in.readValue(null);
        parentalControlEnabled = (Boolean) in.readValue(null);
        addressCountry = (String) in.readValue(null);
        addressState = (String) in.readValue(null);
        addressPostalCode = (String) in.readValue(null);
        region = (String) in.readValue(null);
        fipsCode = (String) in.readValue(null);
        // readValue rebuilds a List, and ExtendedProperty's class loader lets its elements be
        // restored.
        extendedProperty = (List<ExtendedProperty>) in.readValue(ExtendedProperty.class.getClassLoader());
        partnerAccount = (List<PartnerAccount>) in.readValue(PartnerAccount.class.getClassLoader());
    }

    /**
     * Indents every line after the first by four spaces so a nested object's multi-line output
     * lines up under its field label; for example "a\nb" becomes "a\n    b". A null prints as the
     * word null.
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
        // Compares exact classes rather than using instanceof, so an instance of a subclass never
        // equals an Account.
        if (o == null || Account.class != o.getClass()) {
            return false;
        }
        Account account = (Account) o;
        // Objects.equals treats two nulls as equal, so fields set to null by JSON or a parcel
        // still compare. The lists compare element by element in order, through their elements'
        // equals.
        return Objects.equals(accountId, account.accountId) &&
                Objects.equals(hasUvAccess, account.hasUvAccess) &&
                Objects.equals(status, account.status) &&
                Objects.equals(pinEnabled, account.pinEnabled) &&
                Objects.equals(parentalControlEnabled, account.parentalControlEnabled) &&
                Objects.equals(addressCountry, account.addressCountry) &&
                Objects.equals(addressState, account.addressState) &&
                Objects.equals(addressPostalCode, account.addressPostalCode) &&
                Objects.equals(region, account.region) &&
                Objects.equals(fipsCode, account.fipsCode) &&
                Objects.equals(extendedProperty, account.extendedProperty) &&
                Objects.equals(partnerAccount, account.partnerAccount);
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve fields that equals compares, so equal Accounts always share a
        // hash code.
        return Objects.hash(accountId, hasUvAccess, status, pinEnabled, parentalControlEnabled, addressCountry, addressState, addressPostalCode, region, fipsCode, extendedProperty, partnerAccount);
    }

    @Override
    public String toString() {

        // Prints one "    name: value" line per field between the class header and a closing
        // brace, passing each value through toIndentedString so nested output stays aligned.
        return TextBuilders.newBuilderPair("class Account {\n", "    accountId: ").append(toIndentedString(accountId)).append("\n")
                                                                        .append("    hasUvAccess: ")
                                                                        .append(toIndentedString(hasUvAccess))
                                                                        .append("\n")
                                                                        .append("    status: ")
                                                                        .append(toIndentedString(status))
                                                                        .append("\n")
                                                                        .append("    pinEnabled: ")
                                                                        .append(toIndentedString(pinEnabled))
                                                                        .append("\n")
                                                                        .append("    parentalControlEnabled: ")
                                                                        .append(toIndentedString(
                                                                                parentalControlEnabled))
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
                                                                        .append("    partnerAccount: ")
                                                                        .append(toIndentedString(partnerAccount))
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
        // This write order is the contract the Parcel constructor reads back; a new field must go
        // in at the same position on both sides.
        dest.writeValue(accountId);
        dest.writeValue(hasUvAccess);
        dest.writeValue(status);
        dest.writeValue(pinEnabled);
        dest.writeValue(parentalControlEnabled);
        dest.writeValue(addressCountry);
        dest.writeValue(addressState);
        dest.writeValue(addressPostalCode);
        dest.writeValue(region);
        dest.writeValue(fipsCode);
        dest.writeValue(extendedProperty);
        dest.writeValue(partnerAccount);
    }

    /**
     * Android's Parcelable machinery finds this public static CREATOR field by name to rebuild
     * single Accounts and arrays of them.
     */
    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
