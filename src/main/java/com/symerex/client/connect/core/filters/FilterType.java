/*
 * Enumerates watchable-type and parental-rating filters, each carrying a fixed string key that
 * incoming values are compared against.
 */
package com.symerex.client.connect.core.filters;

/**
 * Enum of Filter Types
 *
 */
public enum FilterType {
    /* Watchabletype section */

    MY_PACKS("filter_my_packs"),

    FREE("filter_free"),

    PREMIUM("filter_premium"),

    DRM_TABLET("filter_tablet"),

    ALL("filter_all"),

    /********* Content rating section ***********/

    /* All Guide - parental rating */
    RATING_KIDS("filter_rating_kids"),

    RATING_FAMILY("filter_rating_family"),

    RATING_TEENS("filter_rating_teens"),

    RATING_ADULT("filter_rating_adult"),

    RATING_NO_RATING("filter_rating_no_rating");


    public final String mValue;

    FilterType(String value) {
        mValue = value;
    }

    /**
     * Exact, case-sensitive comparison with the key, so null or differently cased input returns
     * false.
     */
    public boolean matches(String value) {
        return mValue.equals(value);
    }
}
