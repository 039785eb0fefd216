/*
 * Holds static values the client shares: the device model, two category lists joined into single
 * strings, single category names, kinds of aggregator request, and a list of path names and
 * patterns.
 */
package com.symerex.client.connect.core;

import android.os.Build;

import app.track.model.StringUtils;

import java.util.Arrays;

/**
 *
 * Class for application constants that calls out data types and values that are used by the application
 */

public class Constants {
    public static final String DEVICE_MODEL = Build.MODEL;

    /**
     * DEFAULT_TYPES holds the same categories as ALL_TYPES without "movies", joined the same way
     * by StringUtils.join.
     */
    public static final String DEFAULT_TYPES = StringUtils.join(Arrays.asList("tv", "music", "news", "sports"));

    public static final String ALL_TYPES = StringUtils.join(Arrays.asList("tv", "music", "news", "sports", "movies"));

    public static final String TV_CATEGORY = "tv";

    public static final String SPORTS_CATEGORY = "sports";

    public static enum AggregatorRequestType {
        FEATURED, TILE_LIST, TILE_BY_NAME, TILE_BY_ID;
    }

    /**
     * Most entries are plain names, but ".*[.]so" is a regular expression that matches any name
     * ending in ".so". It only works if the code reading this list treats its entries as patterns.
     */
    public static final String[] CLEAR_EXCLUDE_PATHS = {
            "shared_prefs",
            "code_cache",
            "lib",
            ".*[.]so",
            "app_KeyFolder",
            "app_LicenseFolder",
            "version.dat",
            "appversion"
    };
}
