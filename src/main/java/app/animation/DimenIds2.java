/*
 * Declares 197 named int constants whose values ascend by one in declaration order from 2131427328
 * to 2131427530, with six values in that span left unnamed. Declaration order follows ASCII name
 * order, which places camelCase names such as slideEdgeEnd among the snake_case ones and puts
 * height before width, in before out, and max before min wherever names share a prefix. Every
 * field is a compile-time constant, so the compiler copies its value into each class that reads it
 * and it can serve as a switch case label. A changed value reaches those classes only after they
 * are recompiled too.
 */
package app.animation;

public final class DimenIds2 {

    /**
     * The run opens at 2131427328, and max_lines sorts before min_lines, so the minimum takes the
     * higher value 2131427329.
     */
    public static final int ab_exp_ftb_text_max_lines = 2131427328;
    public static final int ab_exp_ftb_text_min_lines = 2131427329;
    /**
     * activityDefaultDur sorts before activityShortDur by name, giving 2131427330 and 2131427331.
     */
    public static final int abc_config_activityDefaultDur = 2131427330;
    public static final int abc_config_activityShortDur = 2131427331;
    /**
     * alpha_one takes 2131427332 and alpha_zero 2131427333, with one sorting before zero by name
     * rather than by meaning.
     */
    public static final int alpha_one = 2131427332;
    public static final int alpha_zero = 2131427333;
    public static final int app_bar_elevation_anim_duration = 2131427334;
    public static final int app_launch_times_to_show_push_notifiy_again = 2131427335;
    /**
     * Height and width names that share a prefix sit next to each other, height first, as with
     * 2131427336 and 2131427337 here.
     */
    public static final int banner_height = 2131427336;
    public static final int banner_width = 2131427337;
    public static final int bg_wallpaper_height = 2131427338;
    public static final int bg_wallpaper_width = 2131427339;
    /**
     * 2131427340 is skipped just before this value, the first of the six unnamed slots.
     */
    public static final int bottom_sheet_slide_duration = 2131427341;
    public static final int cancel_button_image_alpha = 2131427342;
    public static final int card_height = 2131427343;
    public static final int card_width = 2131427344;
    /**
     * child holds 2131427345 like any other constant in the run.
     */
    public static final int child = 2131427345;
    public static final int config_tooltipAnimTime = 2131427346;
    public static final int connect_device_chooser_margin_right = 2131427347;
    /**
     * The fade in and fade out names form an adjacent pair, in first, at 2131427348 and
     * 2131427349.
     */
    public static final int controls_fade_in_duration = 2131427348;
    public static final int controls_fade_out_duration = 2131427349;
    /**
     * The three default_circle_indicator names take 2131427350 to 2131427352.
     */
    public static final int default_circle_indicator_orientation = 2131427350;
    public static final int default_circle_indicator_shadow_offset_x = 2131427351;
    public static final int default_circle_indicator_shadow_offset_y = 2131427352;
    public static final int default_text_animation_duration = 2131427353;
    public static final int design_snackbar_text_max_lines = 2131427354;
    public static final int design_tab_indicator_anim_duration_ms = 2131427355;
    /**
     * The details_ group runs unbroken from 2131427356 to 2131427366, ordered by name rather than
     * by the screen section each one names.
     */
    public static final int details_clips_vod_section_cell_count = 2131427356;
    public static final int details_header_alpha = 2131427357;
    public static final int details_live_section_cell_count = 2131427358;
    public static final int details_network_column_span = 2131427359;
    public static final int details_network_landscape_span = 2131427360;
    public static final int details_network_poster_cell_count = 2131427361;
    public static final int details_network_poster_span = 2131427362;
    public static final int details_poster_section_cell_count = 2131427363;
    public static final int details_series_poster_section_cell_count = 2131427364;
    public static final int details_series_vod_section_cell_count = 2131427365;
    public static final int details_vod_section_cell_count = 2131427366;
    /**
     * The epg_ names run from 2131427367 to 2131427370, with the channel logo pair first and the
     * snap scroll delay and duration after it.
     */
    public static final int epg_channel_logo_height = 2131427367;
    public static final int epg_channel_logo_width = 2131427368;
    public static final int epg_snap_scroll_animation_delay_ms = 2131427369;
    public static final int epg_snap_scroll_animation_duration_ms = 2131427370;
    public static final int equalizer_frame_time = 2131427371;
    /**
     * The three featured_grid span names take 2131427372 to 2131427374, and the content name comes
     * first because it sorts before footer and total.
     */
    public static final int featured_grid_span_count_content = 2131427372;
    public static final int featured_grid_span_count_footer_header = 2131427373;
    public static final int featured_grid_total_span_count = 2131427374;
    public static final int featured_network_max_count = 2131427375;
    public static final int featured_offscreen_view_cache_limit = 2131427376;
    /**
     * The four filter_bar names run from 2131427377 to 2131427380.
     */
    public static final int filter_bar_coverage_percentage = 2131427377;
    public static final int filter_bar_initial_alpha = 2131427378;
    public static final int filter_bar_max_alpha = 2131427379;
    public static final int filter_bar_max_length = 2131427380;
    /**
     * The fragment_home_ names take 2131427381 to 2131427386, and fragment_live_ follows at
     * 2131427387.
     */
    public static final int fragment_home_child_page_tile_title_max_line = 2131427381;
    public static final int fragment_home_column_count = 2131427382;
    public static final int fragment_home_tile_desc_max_line = 2131427383;
    public static final int fragment_home_tile_rotate_freq_seconds = 2131427384;
    public static final int fragment_home_tile_rotate_initial_delay_seconds = 2131427385;
    public static final int fragment_home_tile_title_max_line = 2131427386;
    public static final int fragment_live_column_count = 2131427387;
    public static final int fragment_shows_networks_column_count = 2131427388;
    public static final int full_bleed_primary_ellipsize_lines = 2131427389;
    /**
     * This name holds 2131427390 as one more step in the run, not a separate numbering scheme.
     */
    public static final int google_play_services_version = 2131427390;
    public static final int hide_password_duration = 2131427391;
    public static final int initial_startup_delay_threshold = 2131427392;
    public static final int landscape_grid_column_count = 2131427393;
    public static final int landscape_wallpaper_height = 2131427394;
    public static final int landscape_wallpaper_width = 2131427395;
    public static final int large_channel_logo_height = 2131427396;
    public static final int large_channel_logo_width = 2131427397;
    /**
     * The lb_ block is 33 constants with no gap, from 2131427398 here to 2131427430 on
     * lb_search_orb_scale_duration_ms.
     */
    public static final int lb_browse_headers_transition_delay = 2131427398;
    public static final int lb_browse_headers_transition_duration = 2131427399;
    public static final int lb_browse_rows_anim_duration = 2131427400;
    public static final int lb_card_activated_animation_duration = 2131427401;
    public static final int lb_card_selected_animation_delay = 2131427402;
    public static final int lb_card_selected_animation_duration = 2131427403;
    public static final int lb_details_description_body_max_lines = 2131427404;
    public static final int lb_details_description_body_min_lines = 2131427405;
    public static final int lb_details_description_subtitle_max_lines = 2131427406;
    public static final int lb_details_description_title_max_lines = 2131427407;
    public static final int lb_error_message_max_lines = 2131427408;
    public static final int lb_guidedactions_item_animation_duration = 2131427409;
    public static final int lb_guidedactions_item_description_min_lines = 2131427410;
    public static final int lb_guidedactions_item_title_max_lines = 2131427411;
    public static final int lb_guidedactions_item_title_min_lines = 2131427412;
    /**
     * Delay and duration names are ordered by name too, so delay values sit before duration values
     * wherever both appear.
     */
    public static final int lb_guidedstep_activity_background_fade_duration_ms = 2131427413;
    public static final int lb_onboarding_header_description_delay = 2131427414;
    public static final int lb_onboarding_header_title_delay = 2131427415;
    public static final int lb_playback_bg_fade_in_ms = 2131427416;
    public static final int lb_playback_bg_fade_out_ms = 2131427417;
    public static final int lb_playback_controls_fade_in_ms = 2131427418;
    public static final int lb_playback_controls_fade_out_ms = 2131427419;
    public static final int lb_playback_controls_show_time_ms = 2131427420;
    public static final int lb_playback_controls_tickle_timeout_ms = 2131427421;
    public static final int lb_playback_description_fade_in_ms = 2131427422;
    public static final int lb_playback_description_fade_out_ms = 2131427423;
    public static final int lb_playback_rows_fade_delay_ms = 2131427424;
    public static final int lb_playback_rows_fade_in_ms = 2131427425;
    public static final int lb_playback_rows_fade_out_ms = 2131427426;
    public static final int lb_search_bar_speech_mode_background_alpha = 2131427427;
    public static final int lb_search_bar_text_mode_background_alpha = 2131427428;
    public static final int lb_search_orb_pulse_duration_ms = 2131427429;
    public static final int lb_search_orb_scale_duration_ms = 2131427430;
    /**
     * Numbering goes on at 2131427431 straight after the lb_ block.
     */
    public static final int live_grid_column_count = 2131427431;
    public static final int live_program_duration_ellipsize_lines = 2131427432;
    public static final int live_program_name_ellipsize_lines = 2131427433;
    public static final int logo_height = 2131427434;
    public static final int logo_width = 2131427435;
    public static final int max_line_length = 2131427436;
    /**
     * 2131427437 is skipped just before this value.
     */
    public static final int module_item_card_spancount = 2131427438;
    public static final int module_item_landscape_grid_spancount = 2131427439;
    public static final int module_item_logo_grid_spancount = 2131427440;
    public static final int module_item_poster_grid_spancount = 2131427441;
    /**
     * The module_ names from here run 2131427442 and 2131427443, then jump over 2131427444 and
     * 2131427445.
     */
    public static final int module_landscape_brief_max_data_shown = 2131427442;
    public static final int module_landscape_brief_spancount = 2131427443;
    /**
     * 2131427444 and 2131427445 are skipped just before this value.
     */
    public static final int module_landscape_horizontal_free_scroll_spancount = 2131427446;
    /**
     * 2131427447 is skipped just before this value.
     */
    public static final int module_poster_brief_max_data_shown = 2131427448;
    public static final int module_poster_brief_spancount = 2131427449;
    public static final int module_poster_grid_max_data_shown = 2131427450;
    public static final int module_poster_grid_spancount = 2131427451;
    public static final int module_small_landscape_list_max_data_shown = 2131427452;
    public static final int module_small_landscape_list_spancount = 2131427453;
    public static final int movie_details_max_collapsed_description_lines = 2131427454;
    public static final int movies_image_height = 2131427455;
    public static final int movies_image_width = 2131427456;
    /**
     * The ten mtrl_ names run unbroken from 2131427457 to 2131427466.
     */
    public static final int mtrl_badge_max_character_count = 2131427457;
    public static final int mtrl_btn_anim_delay_ms = 2131427458;
    public static final int mtrl_btn_anim_duration_ms = 2131427459;
    public static final int mtrl_calendar_header_orientation = 2131427460;
    public static final int mtrl_calendar_selection_text_lines = 2131427461;
    public static final int mtrl_calendar_year_selector_span = 2131427462;
    public static final int mtrl_card_anim_delay_ms = 2131427463;
    public static final int mtrl_card_anim_duration_ms = 2131427464;
    public static final int mtrl_chip_anim_duration = 2131427465;
    public static final int mtrl_tab_indicator_anim_duration_ms = 2131427466;
    public static final int pagination_ellipse_fadeout_time = 2131427467;
    public static final int playback_fade_in_duration = 2131427468;
    public static final int playback_fade_out_duration = 2131427469;
    public static final int playback_metadata_bitmap_height = 2131427470;
    public static final int playback_metadata_bitmap_width = 2131427471;
    /**
     * pos holds 2131427472 like any other constant in the run.
     */
    public static final int pos = 2131427472;
    public static final int poster_grid_column_count = 2131427473;
    /**
     * poster_height and poster_width are not adjacent, because poster_image_ names sort between
     * them, so pairing by value does not hold for every height and width.
     */
    public static final int poster_height = 2131427474;
    public static final int poster_image_height = 2131427475;
    public static final int poster_image_width = 2131427476;
    public static final int poster_width = 2131427477;
    public static final int profile_name_max_length = 2131427478;
    public static final int progress_fab_oval_offset = 2131427479;
    public static final int progress_fab_paint_stroke = 2131427480;
    public static final int recently_watched_fade_out_duration = 2131427481;
    public static final int search_result_column_count = 2131427482;
    public static final int series_details_max_collapsed_description_lines = 2131427483;
    public static final int shop_module_column_span = 2131427484;
    public static final int shop_module_landscape_grid_spancount = 2131427485;
    public static final int shop_module_poster_grid_spancount = 2131427486;
    /**
     * 2131427487 is skipped just before this value, the last of the six unnamed slots.
     */
    public static final int shop_tile_height = 2131427488;
    public static final int shop_tile_width = 2131427489;
    public static final int show_password_duration = 2131427490;
    public static final int shows_image_height = 2131427491;
    public static final int shows_image_width = 2131427492;
    public static final int side_panel_anim_duration_ms = 2131427493;
    /**
     * slideEdgeEnd and slideEdgeStart keep camelCase and sort by ASCII, End before Start, at
     * 2131427494 and 2131427495.
     */
    public static final int slideEdgeEnd = 2131427494;
    public static final int slideEdgeStart = 2131427495;
    public static final int status_bar_notification_info_maxnum = 2131427496;
    public static final int tba_millis = 2131427497;
    public static final int tile_height = 2131427498;
    public static final int tile_width = 2131427499;
    public static final int turn_on_wifi_reminder_delay = 2131427500;
    /**
     * The tv_ block runs unbroken from 2131427501 to 2131427529, alpha names first.
     */
    public static final int tv_alpha_one = 2131427501;
    public static final int tv_alpha_zero = 2131427502;
    public static final int tv_avatar_external_image_height = 2131427503;
    public static final int tv_avatar_external_image_width = 2131427504;
    public static final int tv_card_horizontal_image_height = 2131427505;
    public static final int tv_card_horizontal_image_width = 2131427506;
    public static final int tv_channel_tile_image_height = 2131427507;
    public static final int tv_channel_tile_image_width = 2131427508;
    public static final int tv_episode_tile_image_height = 2131427509;
    public static final int tv_episode_tile_image_width = 2131427510;
    /**
     * tv_fade_in_delay sorts before the tv_menu_ names, so it takes 2131427511 ahead of them.
     */
    public static final int tv_fade_in_delay = 2131427511;
    public static final int tv_menu_fade_in_duration = 2131427512;
    public static final int tv_menu_fade_out_duration = 2131427513;
    public static final int tv_menu_hide_no_delay = 2131427514;
    public static final int tv_poster_image_height = 2131427515;
    public static final int tv_poster_image_width = 2131427516;
    public static final int tv_poster_small_image_height = 2131427517;
    public static final int tv_poster_small_image_width = 2131427518;
    public static final int tv_recently_watched_item_image_height = 2131427519;
    public static final int tv_recently_watched_item_image_width = 2131427520;
    public static final int tv_small_logo_image_height = 2131427521;
    public static final int tv_small_logo_image_width = 2131427522;
    /**
     * tv_splash_polling_interval sorts between tv_splash_height and tv_splash_width, which splits
     * that height and width pair.
     */
    public static final int tv_splash_height = 2131427523;
    public static final int tv_splash_polling_interval = 2131427524;
    public static final int tv_splash_width = 2131427525;
    public static final int tv_tile_image_height = 2131427526;
    public static final int tv_tile_image_width = 2131427527;
    public static final int tv_tile_small_image_height = 2131427528;
    public static final int tv_tile_small_image_width = 2131427529;
    /**
     * The run ends at 2131427530.
     */
    public static final int window_top_align_offset = 2131427530;
}
