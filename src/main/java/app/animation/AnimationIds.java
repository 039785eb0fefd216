/*
 * Holds named integer constants, each a static final int. The values run one apart in declaration
 * order, from 2130771968 for abc_fade_in to 2130772023 for tv_slide_up_full. The fields left blank
 * in their declarations get their values in the static block below, which keeps that same
 * sequence.
 */
package app.animation;

public final class AnimationIds {

    /**
     * Adjacent fields differ by one: abc_fade_out is 2130771969, one above abc_fade_in.
     */
    public static final int abc_fade_in = 2130771968;
    public static final int abc_fade_out = 2130771969;

    public static final int abc_grow_fade_in_from_bottom = 2130771970;

    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;

    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int abc_tooltip_enter = 2130771978;
    public static final int abc_tooltip_exit = 2130771979;

    public static final int blink = 2130771980;

    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130771981;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130771982;
    public static final int btn_checkbox_to_checked_icon_null_animation = 2130771983;

    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130771984;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130771985;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130771986;

    public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130771987;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130771988;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130771989;

    public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130771990;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130771991;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130771992;

    public static final int design_bottom_sheet_slide_in = 2130771993;
    public static final int design_bottom_sheet_slide_out = 2130771994;

    public static final int design_snackbar_in = 2130771995;
    public static final int design_snackbar_out = 2130771996;

    public static final int fade_and_zoom_toward_left = 2130771997;
    public static final int fade_and_zoom_toward_right = 2130771998;
    /**
     * fade_in and fade_out are blank finals, so their values come only from the static block. Java
     * requires each to be assigned there exactly once. Because no constant expression initializes
     * them, they are not compile-time constants: they cannot serve as switch case labels, and they
     * are read at run time rather than inlined.
     */
    public static final int fade_in;
    public static final int fade_out;
    public static final int lb_decelerator_2 = 2130772001;
    public static final int lb_decelerator_4 = 2130772002;

    public static final int mtrl_bottom_sheet_slide_in = 2130772003;
    public static final int mtrl_bottom_sheet_slide_out = 2130772004;
    public static final int mtrl_card_lowers_interpolator = 2130772005;

    public static final int playback_fade_in = 2130772006;
    public static final int playback_fade_out = 2130772007;

    public static final int scale_down_alert_button_animation = 2130772008;
    public static final int scale_down_tv_button_animation = 2130772009;
    public static final int scale_up_alert_button_animation = 2130772010;
    /**
     * Also blank, and set in the static block to 2130772011, between
     * scale_up_alert_button_animation at 2130772010 and scale_up_tv_button_animation at
     * 2130772012.
     */
    public static final int scale_up_animation;
    public static final int scale_up_tv_button_animation = 2130772012;
    /**
     * These ten tv_ fields are blank finals filled in the static block with 2130772013 to
     * 2130772022, so tv_slide_up_full, initialized inline at 2130772023, continues the run.
     */
    public static final int tv_catchup_overlay_slide_left;
    public static final int tv_catchup_overlay_slide_right;
    public static final int tv_epg_overlay_slide_left;
    public static final int tv_epg_overlay_slide_right;
    public static final int tv_fade_in;
    public static final int tv_fade_out;
    public static final int tv_filter_slide_left;
    public static final int tv_filter_slide_right;
    public static final int tv_menu_hide;
    public static final int tv_recently_watched_fade_out;
    public static final int tv_slide_up_full = 2130772023;

    static {
        fade_in = 2130771999;
        fade_out = 2130772000;
        scale_up_animation = 2130772011;
        tv_catchup_overlay_slide_left = 2130772013;
        tv_catchup_overlay_slide_right = 2130772014;
        tv_epg_overlay_slide_left = 2130772015;
        tv_epg_overlay_slide_right = 2130772016;
        tv_fade_in = 2130772017;
        tv_fade_out = 2130772018;
        tv_filter_slide_left = 2130772019;
        tv_filter_slide_right = 2130772020;
        tv_menu_hide = 2130772021;
        tv_recently_watched_fade_out = 2130772022;
    }

}
