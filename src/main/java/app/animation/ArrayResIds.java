/*
 * Declares 68 named int constants whose values form one ascending run from 2130903040 to
 * 2130903115, each name rising by one in declaration order and eight values in that span left
 * without a name. Declaration order follows name order, with the uppercase USA_ names before the
 * lowercase ones as in ASCII. Every field is a compile-time constant, so the Java compiler copies
 * its value into each class that reads it and into any switch case label that uses it. A changed
 * value here takes effect in those classes only after they are recompiled as well.
 */
package app.animation;

public final class ArrayResIds {

    /**
     * USA_ constants come in seven X and Y pairs where each Y is its X plus one, from 2130903040
     * and 2130903041 through 2130903052 and 2130903053.
     */
    public static final int USA_ALASKA_X = 2130903040;
    public static final int USA_ALASKA_Y = 2130903041;
    public static final int USA_AMERICA_SAMOA_X = 2130903042;
    public static final int USA_AMERICA_SAMOA_Y = 2130903043;
    public static final int USA_CONTINENTAL_X = 2130903044;
    public static final int USA_CONTINENTAL_Y = 2130903045;
    public static final int USA_GUAM_MARIANA_X = 2130903046;
    public static final int USA_GUAM_MARIANA_Y = 2130903047;
    public static final int USA_HAWAII_X = 2130903048;
    public static final int USA_HAWAII_Y = 2130903049;
    public static final int USA_PUERTO_RICO_X = 2130903050;
    public static final int USA_PUERTO_RICO_Y = 2130903051;
    public static final int USA_VIRGIN_ISLANDS_X = 2130903052;
    public static final int USA_VIRGIN_ISLANDS_Y = 2130903053;
    /**
     * Numbering goes on at 2130903054 right after the last Y value, and the next constant jumps to
     * 2130903058, so 2130903055 to 2130903057 carry no name here.
     */
    public static final int actionsheet_options = 2130903054;
    public static final int details_background_image_type_pref = 2130903058;
    public static final int details_thumb_image_type_pref = 2130903059;
    /**
     * The three home_tabs names take the consecutive values 2130903060 to 2130903062.
     */
    public static final int home_tabs_array = 2130903060;
    public static final int home_tabs_path = 2130903061;
    public static final int home_tabs_title = 2130903062;
    /**
     * 2130903063 is skipped just before this value.
     */
    public static final int movie_detail_cast_crew = 2130903064;
    public static final int movies_image_type_pref = 2130903065;
    public static final int new_home_tabs_path = 2130903066;
    public static final int new_manage_recordings_tabs_path = 2130903067;
    public static final int new_videos_subtabs_path = 2130903068;
    public static final int pin_view_input_keys_array = 2130903069;
    public static final int post_roll_duration_array = 2130903070;
    /**
     * Most pref_ names come as adjacent pairs such as keys and values or name and values, and the
     * second of each pair is the first plus one, for example 2130903071 and 2130903072.
     */
    public static final int pref_chub_api_keys = 2130903071;
    public static final int pref_chub_api_values = 2130903072;
    public static final int pref_disaster_mode_entries = 2130903073;
    public static final int pref_disaster_mode_names = 2130903074;
    public static final int pref_environment_keys = 2130903075;
    public static final int pref_environment_keys_tv = 2130903076;
    public static final int pref_environment_values = 2130903077;
    public static final int pref_environment_values_tv = 2130903078;
    public static final int pref_feature_screen_refresh_periods_name = 2130903079;
    public static final int pref_feature_screen_refresh_periods_values = 2130903080;
    public static final int pref_flavor_names = 2130903081;
    public static final int pref_logging_entry_values = 2130903082;
    public static final int pref_logging_names = 2130903083;
    public static final int pref_promotizr_values = 2130903084;
    public static final int pref_sessionapi_keys = 2130903085;
    public static final int pref_sessionapi_values = 2130903086;
    public static final int pref_standby_screen_delay_name = 2130903087;
    public static final int pref_standby_screen_delay_values = 2130903088;
    public static final int pref_standby_ui_timeout_name = 2130903089;
    public static final int pref_standby_ui_timeout_values = 2130903090;
    public static final int pref_timeshift_durations_name = 2130903091;
    public static final int pref_timeshift_durations_value = 2130903092;
    public static final int pref_tmo_dmas = 2130903093;
    public static final int pref_tmo_flavor_names = 2130903094;
    public static final int pref_tmo_redirect_uri_keys_tv = 2130903095;
    public static final int pref_tmo_redirect_uri_values_tv = 2130903096;
    public static final int pref_token_renewal_api_keys = 2130903097;
    public static final int pref_token_renewal_api_values = 2130903098;
    public static final int recommendation_background_image_type_pref = 2130903099;
    /**
     * 2130903100 is skipped just before this value.
     */
    public static final int shows_image_type_pref = 2130903101;
    /**
     * 2130903102 is skipped just before this value, and the seven subtitle_ constants then run
     * unbroken to 2130903109.
     */
    public static final int subtitle_caption = 2130903103;
    public static final int subtitle_edge_type = 2130903104;
    public static final int subtitle_font_family = 2130903105;
    public static final int subtitle_lang = 2130903106;
    public static final int subtitle_text_background_color = 2130903107;
    public static final int subtitle_text_background_opacity = 2130903108;
    public static final int subtitle_text_style = 2130903109;
    /**
     * 2130903110 and 2130903111 are skipped just before this value.
     */
    public static final int tv_home_tab_array = 2130903112;
    /**
     * The last three constants take 2130903113 to 2130903115, which ends the run.
     */
    public static final int videos_subtabs_array = 2130903113;
    public static final int videos_subtabs_path = 2130903114;
    public static final int videos_subtabs_title = 2130903115;
}
