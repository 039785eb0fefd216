package com.symerex.client.rest.data;

import java.util.List;
import java.util.Objects;

/**
 * A channel of the lineup as the guide API returns it (search hit "channel" result). Field names
 * follow the JSON keys. ChannelModel stores the same fields in the GDCHANNEL_DATA table.
 */
public class ChannelData {
    public String type;
    public String id;
    public String name;
    public String description;
    public String thumbnail_id;
    public List<String> thumbnail_formats;
    public List<ImageData> images;
    public String media_class;
    public String media_id;
    public String media_aspect_ratio;
    public String dai_artifact_type;
    public List<String> sku_ids;
    public List<OfferInfo> offers;
    public String event_media_id;
    public Boolean is_catchup_enabled;
    public Long catchup_duration;
    /**
     * A second catch-up duration key, kept apart from catchup_duration.
     */
    public Long catchupDuration;
    public List<String> category;
    public Boolean has_program_data;
    public Integer tuner_position;
    public String network;
    public Boolean is_location_chk_reqd;
    public List<String> drm_rights;
    public Long channel_number;
    public List<MediaData> media;
    public List<ExtendedMetaData> extended_metadata_attribute;
    public Boolean is_recording_enabled;
    public Boolean is_timeshift_enabled;
    public Long timeshift_duration;
    public Boolean is_out_of_home_playback_enabled;
    public String audio_lang;
    public List<String> playback_restrictions;

    public ChannelData() {
    }

    /**
     * Two channels are equal when their ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChannelData)) {
            return false;
        }
        return Objects.equals(id, ((ChannelData) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
