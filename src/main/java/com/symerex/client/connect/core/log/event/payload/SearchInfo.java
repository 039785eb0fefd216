/*
 * Wraps a single search string under the key search_value, with equality based on that string
 * alone.
 */
package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;

import app.analytics.CachedJsonObject;

import java.util.Objects;

/**
 * Analytics payload of the last search query (may hold personal data).
 */
public class SearchInfo extends CachedJsonObject {

    @SerializedName("search_value")
    public String SearchValue = "";

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(SearchValue, ((SearchInfo) o).SearchValue);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null value.
        return Objects.hashCode(SearchValue);
    }
}
