/*
 * Declares the catalogue of client configuration settings the app recognises. Each entry pairs a
 * setting key with the Java type its value is expected to have: Integer, Double, Boolean, String,
 * or the org.json JSONObject and JSONArray types for structured values. The catalogue is one
 * static list of SettingDefinition entries, built once when the class initialises and kept in the
 * order written. SettingDefinition only carries the key and the type and renders them as text.
 * Nothing here reads, checks or converts config values, so any code that validates values against
 * these types must do so itself.
 */
package app.clientconfig;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no instance fields or methods of its own; everything it offers is the static definitions
 * list and the nested entry type.
 */
public class AppSettingDefinitions {

    /**
     * Built with Arrays.asList, so the list is fixed-size: add or remove throws
     * UnsupportedOperationException, while set can replace an entry in place. Entries keep their
     * written order, and nothing checks the keys for duplicates. Readers elsewhere depend on the
     * declared types: FilterManager reads filter_by_child_protection_rating with getBoolean and
     * filter_by_child_protection_rating_list with getJSONArray, matching the Boolean and JSONArray
     * entries here. Changing either type here without changing those reads would leave the two
     * disagreeing.
     */
    public static List<SettingDefinition> definitions = Arrays.asList(
            new SettingDefinition("marketing_recommendation_count", Integer.class),
            new SettingDefinition("auto_rotate_interval", Integer.class),
            new SettingDefinition("locations_permitted", String.class),
            new SettingDefinition("purchase_refresh_policy", JSONObject.class),
            new SettingDefinition("survey_options", JSONObject.class),
            new SettingDefinition("show_catchup", Boolean.class),
            new SettingDefinition("media_policy", JSONObject.class),
            new SettingDefinition("hide_upcoming_movies", Boolean.class),
            new SettingDefinition("hide_upcoming_shows", Boolean.class),
            new SettingDefinition("show_unsubscribed_content", Boolean.class),
            new SettingDefinition("enable_play_recordings_ooh", Boolean.class),
            new SettingDefinition("support_single_pass_auth", Boolean.class),
            new SettingDefinition("enable_play_vod_ooh", Boolean.class),
            new SettingDefinition("hide_recommendation_on_details_screen", Boolean.class),
            new SettingDefinition("enable_audio_language_label_mapping", Boolean.class),
            new SettingDefinition("audio_language_label_mappings", String.class),
            new SettingDefinition("bigscreen_preview_player_switchgroups", String.class),
            new SettingDefinition("bigscreen_tv_dash_switchgroup", String.class),
            new SettingDefinition("tv_dash_switchgroup", String.class),
            new SettingDefinition("bigscreen_vod_dash_switchgroup", String.class),
            new SettingDefinition("vod_dash_switchgroup", String.class),
            new SettingDefinition("bigscreen_recording_dash_switchgroup", String.class),
            new SettingDefinition("recording_dash_switchgroup", String.class),
            new SettingDefinition("vod_hls5_switchgroup", String.class),
            new SettingDefinition("bigscreen_vod_hls5_switchgroup", String.class),
            new SettingDefinition("tv_hls5_switchgroup", String.class),
            new SettingDefinition("bigscreen_tv_hls5_switchgroup", String.class),
            new SettingDefinition("recording_hls5_switchgroup", String.class),            
            new SettingDefinition("bigscreen_recording_hls5_switchgroup", String.class),
            new SettingDefinition("tv_transport", JSONArray.class),
            new SettingDefinition("vod_transport", JSONArray.class),
            new SettingDefinition("recording_transport", String.class),
            new SettingDefinition("disable_secure_decoder", JSONArray.class),
            new SettingDefinition("recording_delay_sec", Integer.class),
            new SettingDefinition("timeshift_buffer_duration_secs", Integer.class),
            new SettingDefinition("mobile_session_length_minutes", Integer.class),
            new SettingDefinition("tv_session_length_minutes", Integer.class),
            new SettingDefinition("filter_by_child_protection_rating_list", JSONArray.class),
            new SettingDefinition("filter_by_child_protection_rating", Boolean.class),
            new SettingDefinition("blocked_child_protection_ratings", String.class),
            new SettingDefinition("remote_logging_distribution_pct", Double.class),
            new SettingDefinition("enable_ga_logging", Boolean.class),
            new SettingDefinition("enable_elk_logging", Boolean.class),
            new SettingDefinition("enable_loggly_logging", Boolean.class),
            new SettingDefinition("logging_flush_duration_secs", Integer.class),
            new SettingDefinition("logging_batch_size", Integer.class),
            new SettingDefinition("module_metadata_formats", JSONObject.class),
            new SettingDefinition("epg_config", JSONObject.class),
            new SettingDefinition("catchup_config", JSONObject.class),
            new SettingDefinition("tv_live_filters", String.class),
            new SettingDefinition("min_live_recents_duration_secs", Integer.class),
            new SettingDefinition("eas_default_poll_period_secs", Integer.class),
            new SettingDefinition("ean_force_tune_channel_id", JSONObject.class),
            new SettingDefinition("alternate_spot_app_settings", String.class),
            new SettingDefinition("startover_availability_multiplier", Double.class),
            new SettingDefinition("supported_media_class", String.class),
            new SettingDefinition("filter_metadata", String.class),
            new SettingDefinition("dictionary_filename", String.class),
            new SettingDefinition("ghost_packs", String.class),
            new SettingDefinition("upgrade_package", String.class),
            new SettingDefinition("max_items_in_featured_row", Integer.class),
            new SettingDefinition("supported_languages", JSONArray.class),
            new SettingDefinition("display_audio_option_as_secondary", JSONArray.class),
            new SettingDefinition("default_support_language", String.class),
            new SettingDefinition("default_regions", String.class),
            new SettingDefinition("localnow", String.class),
            new SettingDefinition("weatherscan", String.class),
            new SettingDefinition("blackout_default_image", String.class),
            new SettingDefinition("external_local_channels_offer_ids", JSONArray.class),
            new SettingDefinition("external_local_channels_app_package_name_tv", String.class),
            new SettingDefinition("external_local_channels_app_package_name_mobile", String.class),
            new SettingDefinition("enable_in_home_check_for_external_local_channels", Boolean.class),
            new SettingDefinition("ignore_breaks", Boolean.class),
            new SettingDefinition("http_error_num_retries", Integer.class),
            new SettingDefinition("http_error_max_exponential_backoff_secs", Integer.class),
            new SettingDefinition("msisdn", String.class),
            new SettingDefinition("enable_nielsen_logging", Boolean.class),
            new SettingDefinition("enable_adobe_logging", Boolean.class),
            new SettingDefinition("enable_session_api", Boolean.class),
            new SettingDefinition("server_capabilities", String.class),
            new SettingDefinition("network_restrictions", String.class),
            new SettingDefinition("featured_screen_first_page_length", Integer.class),
            new SettingDefinition("featured_screen_next_page_length", Integer.class),
            new SettingDefinition("featured_screen_refresh_time_period", Integer.class),
            new SettingDefinition("fail_open_api_cache_period_secs", Integer.class),
            new SettingDefinition("use_popular_voice_recommendations", Boolean.class),
            new SettingDefinition("use_recording_endpoint_v5_3", Boolean.class),
            new SettingDefinition("manage_recordings_refresh_policy_sec", Integer.class),
            new SettingDefinition("recordings_refresh_policy_sec", Integer.class),
            new SettingDefinition("unlimited_storage_quota", Integer.class),
            new SettingDefinition("standby_timeout_sec", Integer.class),
            new SettingDefinition("standby_ui_timeout_sec", Integer.class),
            new SettingDefinition("enable_scheduled_recording_api_support", Boolean.class),
            new SettingDefinition("scheduled_recordings_refresh_interval", Integer.class),
            new SettingDefinition("max_search_items", Integer.class),
            new SettingDefinition("max_series_ids_for_scheduled_episodes_request", Integer.class),
            new SettingDefinition("watch_next_row_items_count", Integer.class),
            new SettingDefinition("use_thumbnail_list", Boolean.class),
            new SettingDefinition("enable_device_limit_check", Boolean.class),
            new SettingDefinition("enable_dynamic_location", Boolean.class),
            new SettingDefinition("location_poll_interval", Integer.class),
            new SettingDefinition("hide_unsubscribed_services", Boolean.class),
            new SettingDefinition("enable_multiple_close_captions", Boolean.class),
            new SettingDefinition("enable_stream_ip_check", Boolean.class),
            new SettingDefinition("show_network_logo_in_fullbleed", Boolean.class))
    ;

    /**
     * Pair of a setting key and its expected value type; both fields are final and assigned once
     * in the constructor. Because it is a static nested class, it can be created without an
     * AppSettingDefinitions instance, which the static list initialiser relies on.
     */
    public static class SettingDefinition {
        /**
         * Stored exactly as passed, with no trimming or case change, so it must match the name
         * callers read, for example getBoolean("filter_by_child_protection_rating") in
         * FilterManager.
         */
        public final String key;
        /**
         * Raw Class rather than Class<?>, so any class can be stored. In the list it is always one
         * of Integer, Double, Boolean, String, JSONObject or JSONArray, and here only its simple
         * name is used, by toString.
         */
        public final Class valueType;

        /**
         * Stores both arguments without validation, so null is accepted for either. A null
         * valueType makes toString throw NullPointerException when it calls getSimpleName, while a
         * null key is simply rendered as the text null.
         */
        public SettingDefinition(String key, Class valueType) {
            this.key = key;
            this.valueType = valueType;
        }

        /**
         * Builds a one-line description from the key and the type's simple name, which has no
         * package prefix. Trace for the entry built from purchase_refresh_policy and
         * JSONObject.class: the builder starts with Entry {key=, appends purchase_refresh_policy,
         * then , class=, then JSONObject, then the closing brace. The result is Entry
         * {key=purchase_refresh_policy, class=JSONObject}.
         */
        @Override
        public String toString() {
            // One StringBuilder chain produces the whole text. The closing brace goes through
            // append(char), which adds the character itself rather than its numeric code.
            return new StringBuilder("Entry {key=")
                    .append(key)
                    .append(", class=")
                    .append(valueType.getSimpleName())
                    .append('}')
                    .toString();
        }
    }
}
