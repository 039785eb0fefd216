package com.symerex.client.rest.data;

import java.util.List;

/**
 * A series as the on-demand and guide services describe it. latest_duration is in seconds and
 * latest_start_of_availability in epoch seconds; both are absent when the server sends none.
 */
public class SeriesData {
    public String id;
    public String name;
    public String type;
    public String description;
    public String network;
    public String provider_id;
    public List<String> provider_networks;
    public String thumbnail_id;
    public List<String> thumbnail_formats;
    public List<ImageData> images;
    public List<String> genre_list;
    public List<String> sku_ids;
    public List<OfferInfo> offers;
    public Long latest_duration;
    public Long latest_start_of_availability;
    public String audio_lang;
    public String metadata_root_id;
    public long latest_original_air_date;
    public long start_of_availability;
    public String child_protection_rating;
    public List<String> actors_list;
    public LiveChildren live_children;

    /**
     * The series' live airings; inventory_ids_list holds their inventory ids.
     */
    public static class LiveChildren {
        public List<String> inventory_ids_list;
    }
}
