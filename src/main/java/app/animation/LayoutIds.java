/*
 * Copies R.layout values into fields of the same names, one per layout, listed alphabetically. By
 * name, the layouts span PIN entry and confirmation, parental controls, playback overlays,
 * profiles, recordings, search, details and the main menu, most with a tv_ prefix. Each field
 * holds exactly the value of the R.layout field it names, so either can be used.
 */
package app.animation;

import com.quadro.tv.platform.R;

public final class LayoutIds {

    /**
     * Private, so the class is not instantiated from outside and is read only through its static
     * fields.
     */
    private LayoutIds() {
    }

    public static final int browse_row_header_layout = R.layout.browse_row_header_layout;
    /**
     * PIN layouts come in three separate entries: create_pin_layout, pin_confirmation_layout and
     * pin_enforcement_overlay.
     */
    public static final int create_pin_layout = R.layout.create_pin_layout;
    public static final int generic_title_description_fragment = R.layout.generic_title_description_fragment;
    public static final int module_container_layout = R.layout.module_container_layout;
    public static final int non_ean_alert_layout = R.layout.non_ean_alert_layout;
    public static final int number_key_layout = R.layout.number_key_layout;
    /**
     * Parental control has an options layout and a separate toggle layout.
     */
    public static final int parental_control_options_fragment = R.layout.parental_control_options_fragment;
    public static final int parental_control_toggle_fragment = R.layout.parental_control_toggle_fragment;
    public static final int pin_confirmation_layout = R.layout.pin_confirmation_layout;
    public static final int pin_enforcement_overlay = R.layout.pin_enforcement_overlay;
    /**
     * The playback options overlay and the post-roll duration overlay are separate layouts.
     */
    public static final int playback_options_overlay_fragment = R.layout.playback_options_overlay_fragment;
    public static final int post_roll_duration_overlay = R.layout.post_roll_duration_overlay;
    public static final int profile_user_education_fragment = R.layout.profile_user_education_fragment;
    public static final int recordings_layout = R.layout.recordings_layout;
    public static final int standby_layout = R.layout.standby_layout;
    public static final int tab_view = R.layout.tab_view;
    public static final int terms_of_service_fragment = R.layout.terms_of_service_fragment;
    /**
     * Profile layouts are spread across several entries: add, edit-remove, default profile and its
     * selection, and the full-view manage, details, images and placeholder ones.
     */
    public static final int tv_add_new_profiles = R.layout.tv_add_new_profiles;
    public static final int tv_assets_options_header_layout = R.layout.tv_assets_options_header_layout;
    public static final int tv_background_playback_fragment = R.layout.tv_background_playback_fragment;
    public static final int tv_catchup_row = R.layout.tv_catchup_row;
    public static final int tv_content_info_fragment = R.layout.tv_content_info_fragment;
    public static final int tv_default_profile_fragment = R.layout.tv_default_profile_fragment;
    public static final int tv_default_profile_selection_fragment = R.layout.tv_default_profile_selection_fragment;
    public static final int tv_edit_remove_profiles = R.layout.tv_edit_remove_profiles;
    public static final int tv_epg_filter_title_row = R.layout.tv_epg_filter_title_row;
    /**
     * Inline info modules exist per content kind, with episodes, movie and series each having its
     * own layout.
     */
    public static final int tv_episodes_inline_info_module = R.layout.tv_episodes_inline_info_module;
    /**
     * Entries with full_view in the name cover profiles, recordings, record asset options and PIN
     * updates.
     */
    public static final int tv_full_view_default_profile_placeholder_fragment = R.layout.tv_full_view_default_profile_placeholder_fragment;
    public static final int tv_full_view_manage_profile_details_fragment = R.layout.tv_full_view_manage_profile_details_fragment;
    public static final int tv_full_view_manage_profiles_fragment = R.layout.tv_full_view_manage_profiles_fragment;
    public static final int tv_full_view_manage_recordings_fragment = R.layout.tv_full_view_manage_recordings_fragment;
    public static final int tv_full_view_profile_images_fragment = R.layout.tv_full_view_profile_images_fragment;
    public static final int tv_full_view_record_asset_options_fragment = R.layout.tv_full_view_record_asset_options_fragment;
    public static final int tv_full_view_update_pin_fragment = R.layout.tv_full_view_update_pin_fragment;
    public static final int tv_lazy_spinner = R.layout.tv_lazy_spinner;
    public static final int tv_loading_fragment = R.layout.tv_loading_fragment;
    public static final int tv_main_menu_fragment = R.layout.tv_main_menu_fragment;
    public static final int tv_module_full_bleed = R.layout.tv_module_full_bleed;
    public static final int tv_module_full_bleed_item = R.layout.tv_module_full_bleed_item;
    public static final int tv_movie_inline_info_module = R.layout.tv_movie_inline_info_module;
    public static final int tv_movies_recording_details = R.layout.tv_movies_recording_details;
    public static final int tv_nav_tab_layout = R.layout.tv_nav_tab_layout;
    public static final int tv_recording_list_item_presenter = R.layout.tv_recording_list_item_presenter;
    public static final int tv_recording_meter_presenter_layout = R.layout.tv_recording_meter_presenter_layout;
    public static final int tv_related_row_header_layout = R.layout.tv_related_row_header_layout;
    /**
     * Search has a fragment layout and a separate tv_search_recent_row.
     */
    public static final int tv_search_fragment = R.layout.tv_search_fragment;
    public static final int tv_search_recent_row = R.layout.tv_search_recent_row;
    public static final int tv_series_inline_info_module = R.layout.tv_series_inline_info_module;
    public static final int tv_simple_details_fragment = R.layout.tv_simple_details_fragment;
    /**
     * Keeps the alphabetical order. A new field can be inserted by name without changing any other
     * value, since each field copies only its own R.layout field.
     */
    public static final int tv_text_headers_list_row_layout = R.layout.tv_text_headers_list_row_layout;
}
