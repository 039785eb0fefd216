package com.symerex.client.rest.data;

import java.util.List;

/**
 * A video-on-demand asset as the on-demand and search services return it. Times are epoch
 * seconds; duration and runtime are seconds (duration is absent when the server sends none).
 * season_number and episode_number are 0 when unknown.
 */
public class VideoOnDemandData {
    public String id;
    public String name;
    public String type;
    public String description;
    public String network;
    public String provider_id;
    public List<String> provider_networks;
    public List<String> category;
    public List<String> genre_list;
    public List<String> actors_list;
    public String series_id;
    public String series_name;
    public int season_number;
    public int episode_number;
    public String year;
    public long original_air_date;
    public Long duration;
    public long runtime;
    public long start_of_availability;
    public long expires;
    public String thumbnail_id;
    public List<String> thumbnail_formats;
    public List<ImageData> images;
    public List<String> sku_ids;
    public List<OfferInfo> offers;
    public List<ExtendedMetaData> extended_metadata_attribute;
    public String audio_lang;
    public String shared_ref_id;
    public String metadata_root_id;
    public String media_id;
    public String media_class;
    public String media_aspect_ratio;
    public String child_protection_rating;
    public List<String> drm_rights;
    public List<String> playback_restrictions;
}
