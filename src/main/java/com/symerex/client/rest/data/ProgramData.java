package com.symerex.client.rest.data;

import java.util.List;

/**
 * One program of the guide as the guide service returns it. Times are epoch seconds, durations
 * seconds. The guide database keeps the same fields (see ProgramModel and GDProgramDataDao).
 */
public class ProgramData {
    public String id;
    public String name;
    public String description;
    public String type;
    public String shared_ref_id;
    public String metadata_root_id;
    public List<OfferInfo> offers;
    public List<String> sku_ids;
    public List<String> provider_networks;
    public long start_time;
    public long end_time;
    public long expires;
    public long start_of_availability;
    public long duration;
    public long runtime;
    public boolean allow_recording;
    public String thumbnail_id;
    public List<String> thumbnail_formats;
    public boolean is_episode;
    public boolean is_live;
    public String channel_id;
    public List<String> genre_list;
    public List<String> video_flags;
    public String year;
    public boolean is_repeat;
    public String series_id;
    public String series_name;
    public String series_description;
    public long original_air_date;
    public boolean letter_box;
    public List<String> category;
    public String child_protection_rating;
    public int parental_control_minimum_age;
    public List<ImageData> images;
    public String episode_id;
    public List<String> actors_list;
    public List<String> drm_rights;
    public boolean is_location_chk_reqd;
    public boolean is_catchup_enabled;
    public boolean is_startover_enabled;
    public long catchup_duration;
    public boolean is_timeshift_enabled;
    public long timeshift_duration;
    public boolean is_recording_enabled;
    public long suspension_time;
    public long linked_channel_number;
    public String episode_number;
    public String season_number;
    public String audio_lang;
    public String subcategory;
    public List<ExtendedMetaData> extended_metadata_attribute;
    public String media_aspect_ratio;
    /**
     * Set on the short form of a program that lists only some of these fields.
     */
    public boolean is_minified;
}
