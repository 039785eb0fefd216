/*
 * Holds int identifiers for boolean resources as compile-time constants, one per flag, covering
 * action bar, circle indicator, EPG scrolling and title behaviour, logging, enforcement, tablet
 * and button caps settings. Each constant is an identifier, not the flag value itself, so reading
 * a setting takes a resource lookup with the id.
 */
package app.base;

/**
 * Wrapper for boolean resources.
 */
public final class BoolResources {
    /**
     * The ids run as consecutive integers from this entry to the last, and no two entries share a
     * value.
     */
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_allow_stacked_button_bar = 2131034113;
    public static final int abc_config_actionMenuItemAllCaps = 2131034114;
    public static final int default_circle_indicator_auto_adjust_spacing = 2131034115;
    public static final int default_circle_indicator_centered = 2131034116;
    public static final int default_circle_indicator_fadeOut = 2131034117;
    public static final int default_circle_indicator_showShadow = 2131034118;
    public static final int default_circle_indicator_snap = 2131034119;
    public static final int enable_loggly = 2131034120;
    public static final int epg_enable_adjust_program_title_on_focus = 2131034121;
    public static final int epg_enable_adjust_program_title_on_idle = 2131034122;
    public static final int epg_enable_auto_adjust_program_title = 2131034123;
    public static final int epg_enable_auto_adjust_timeline_title = 2131034124;
    public static final int epg_enable_circular_vertical_scrolling = 2131034125;
    public static final int epg_enable_haptic_feedback = 2131034126;
    public static final int epg_enable_snap_scrolling = 2131034127;
    public static final int is_mhd_enforcement = 2131034128;
    public static final int is_tablet = 2131034129;
    public static final int mtrl_btn_textappearance_all_caps = 2131034130;
}
