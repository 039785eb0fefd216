/*
 * Holds the current, previous and visible screen names, set directly by callers and written to
 * JSON under their SerializedName keys; equality and hashing use all three.
 */
package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;

import app.analytics.CachedJsonObject;

import java.util.Objects;

/**
 * Analytics payload of the screen being shown and the one shown before it.
 */
public class ScreenViewInfo extends CachedJsonObject {

    @SerializedName("screen_name")
    public String ScreenName = "";

    @SerializedName("previous_screen_name")
    public String PreviousScreenName = "";

    @SerializedName("visible_screen")
    public String VisibleScreen = "";

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ScreenViewInfo that = (ScreenViewInfo) o;
        // Objects.equals treats two null names as equal.
        return Objects.equals(ScreenName, that.ScreenName) && Objects.equals(PreviousScreenName, that.PreviousScreenName)
                && Objects.equals(VisibleScreen, that.VisibleScreen);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ScreenName, PreviousScreenName, VisibleScreen);
    }
}
