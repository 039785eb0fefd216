package com.symerex.client.rest.data.sharedref;

import com.symerex.client.rest.data.ImageData;

import java.util.List;

/**
 * The fields a shared ref (one title grouping its program, vod and recording assets) and a
 * shared ref search hit have in common. original_air_date is epoch seconds, runtime seconds.
 */
public class SharedRefBaseObject {
    public String id;
    public String name;
    public String description;
    public String network;
    public List<String> provider_networks;
    public List<String> category;
    public List<String> genre_list;
    public List<String> actors_list;
    public String series_id;
    public String series_name;
    public String season_number;
    public String episode_number;
    public String year;
    public long original_air_date;
    public long runtime;
    public String thumbnail_id;
    public List<String> thumbnail_formats;
    public List<ImageData> images;
    public String audio_lang;
    public String child_protection_rating;
    public String metadata_root_id;
}
