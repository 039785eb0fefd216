package com.symerex.client.connect.core.location.data;

import com.google.gson.annotations.SerializedName;

/**
 * A country by ISO code and display name. Used for the geocoded device location and for the
 * entries of the permitted-countries list.
 */
public class CountryInformation {

    @SerializedName("country_code")
    public String countryCode = "";

    @SerializedName("country_name")
    public String countryName = "";

    public CountryInformation() {
    }

    public CountryInformation(String countryCode, String countryName) {
        this.countryCode = countryCode == null ? "" : countryCode;
        this.countryName = countryName == null ? "" : countryName;
    }

    @Override
    public String toString() {
        return "CountryInformation{countryCode='" + countryCode + "', countryName='" + countryName + "'}";
    }
}
