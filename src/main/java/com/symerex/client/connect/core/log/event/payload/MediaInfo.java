/*
 * Holds media playback details for an analytics payload as public strings that Gson writes under
 * snake_case keys. Each field starts at "NA" except cc_enabled, which starts empty, and equals and
 * hashCode compare all six fields.
 */
package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;

import app.analytics.CachedJsonObject;

import java.util.Objects;

public class MediaInfo extends CachedJsonObject {
    /**
     * Defaults to empty rather than "NA", unlike the other fields.
     */
    @SerializedName("cc_enabled")
    public String CCEnabled = "";
    
    @SerializedName("cc_language")
    public String CCLanguage = "NA";
    
    @SerializedName("sku_id")
    public String SKUID = "NA";
    
    @SerializedName("media_quality")
    public String MediaQuality = "NA";
    
    @SerializedName("aspect_ratio")
    public String MediaAspectRatio = "NA";
    
    @SerializedName("media_quality_url")
    public String MediaQualityURL = "NA";

    /**
     * Requires the exact same class, so a subclass instance never equals a MediaInfo; the field
     * list has to match hashCode's.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || MediaInfo.class != o.getClass()) return false;

        MediaInfo mediaInfo = (MediaInfo) o;

        if (!Objects.equals(CCEnabled, mediaInfo.CCEnabled)) return false;
        if (!Objects.equals(CCLanguage, mediaInfo.CCLanguage)) return false;
        if (!Objects.equals(SKUID, mediaInfo.SKUID)) return false;
        if (!Objects.equals(MediaQuality, mediaInfo.MediaQuality)) return false;
        if (!Objects.equals(MediaAspectRatio, mediaInfo.MediaAspectRatio)) return false;
        return Objects.equals(MediaQualityURL, mediaInfo.MediaQualityURL);
    }

    @Override
    public int hashCode() {
        return Objects.hash(CCEnabled, CCLanguage, SKUID, MediaQuality, MediaAspectRatio, MediaQualityURL);
    }
}
