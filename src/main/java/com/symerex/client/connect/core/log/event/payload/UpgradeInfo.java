/*
 * Describes an app upgrade with two version strings, a duration kept as text and a flag, all
 * written to JSON under their SerializedName keys. update sets all four at once, and equals and
 * hashCode compare the same four.
 */
package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;

import app.analytics.CachedJsonObject;

import java.util.Objects;

/**
 * Analytics payload of an app upgrade: the versions before and after, how long it took and whether
 * it was an upgrade that ran.
 */
public class UpgradeInfo extends CachedJsonObject {

    @SerializedName("current_version")
    public String CurrentVersion = "";

    @SerializedName("previous_version")
    public String PreviousVersion = "";

    @SerializedName("upgrade_duration")
    public String UpgradeDuration = "";

    @SerializedName("upgrade_performed")
    public boolean UpgradePerformed = false;

    /**
     * Overwrites every field with no checks, so null strings are stored as given and the duration
     * keeps whatever format the caller passes.
     */
    public void update(String currentVersion, String previousVersion, String duration, boolean upgradePerformed) {
        CurrentVersion = currentVersion;
        PreviousVersion = previousVersion;
        UpgradeDuration = duration;
        UpgradePerformed = upgradePerformed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UpgradeInfo that = (UpgradeInfo) o;
        // The flag is compared first with ==, then the strings with Objects.equals.
        return UpgradePerformed == that.UpgradePerformed && Objects.equals(CurrentVersion, that.CurrentVersion)
                && Objects.equals(PreviousVersion, that.PreviousVersion) && Objects.equals(UpgradeDuration, that.UpgradeDuration);
    }

    @Override
    public int hashCode() {
        return Objects.hash(CurrentVersion, PreviousVersion, UpgradeDuration, UpgradePerformed);
    }
}
