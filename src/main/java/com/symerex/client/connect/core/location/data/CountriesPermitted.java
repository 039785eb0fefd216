package com.symerex.client.connect.core.location.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The countries the service may be used in, read from the client config.
 */
public class CountriesPermitted {

    @SerializedName("countries_permitted")
    public List<CountryInformation> countriesPermitted = new ArrayList<>();
}
