/*
 * Holds a flat table of named int constants and nothing else: there are no methods and no instance
 * fields, and no code in this class reads or changes the values. Each field is public, static and
 * final with a literal initializer, so it is a compile-time constant that the Java compiler copies
 * into every class that names it. A caller compiled against an earlier value keeps that value
 * until it is recompiled. Names run in alphabetical order and the values rise with them, so where
 * a name sorts also tells where its value falls.
 */
package app.resources;

/**
 * Declared final so it cannot be subclassed, and every member is static, so callers reach the
 * values through the class name. Every value here, shifted right by 16 bits, gives 0x7f07, and
 * only the low 16 bits differ between constants.
 */
public final class DimenIds
{
	/**
	 * From here through abc_text_size_title_material_toolbar the values step by exactly one, 0x01
	 * to 0x4e, giving 78 consecutive constants. 0x7f070001 itself is 2131165185, which is below
	 * Integer.MAX_VALUE, so no value in this class is negative as an int.
	 */
	public final static int abc_action_bar_content_inset_material = 0x7f070001;
	public final static int abc_action_bar_content_inset_with_nav = 0x7f070002;
	public final static int abc_action_bar_default_height_material = 0x7f070003;
	public final static int abc_action_bar_default_padding_end_material = 0x7f070004;
	public final static int abc_action_bar_default_padding_start_material = 0x7f070005;
	public final static int abc_action_bar_elevation_material = 0x7f070006;
	public final static int abc_action_bar_icon_vertical_padding_material = 0x7f070007;
	public final static int abc_action_bar_overflow_padding_end_material = 0x7f070008;
	public final static int abc_action_bar_overflow_padding_start_material = 0x7f070009;
	public final static int abc_action_bar_stacked_max_height = 0x7f07000a;
	public final static int abc_action_bar_stacked_tab_max_width = 0x7f07000b;
	public final static int abc_action_bar_subtitle_bottom_margin_material = 0x7f07000c;
	public final static int abc_action_bar_subtitle_top_margin_material = 0x7f07000d;
	public final static int abc_action_button_min_height_material = 0x7f07000e;
	public final static int abc_action_button_min_width_material = 0x7f07000f;
	public final static int abc_action_button_min_width_overflow_material = 0x7f070010;
	public final static int abc_alert_dialog_button_bar_height = 0x7f070011;
	public final static int abc_alert_dialog_button_dimen = 0x7f070012;
	public final static int abc_button_inset_horizontal_material = 0x7f070013;
	public final static int abc_button_inset_vertical_material = 0x7f070014;
	public final static int abc_button_padding_horizontal_material = 0x7f070015;
	public final static int abc_button_padding_vertical_material = 0x7f070016;
	public final static int abc_cascading_menus_min_smallest_width = 0x7f070017;
	public final static int abc_config_prefDialogWidth = 0x7f070018;
	public final static int abc_control_corner_material = 0x7f070019;
	public final static int abc_control_inset_material = 0x7f07001a;
	public final static int abc_control_padding_material = 0x7f07001b;
	public final static int abc_dialog_corner_radius_material = 0x7f07001c;
	public final static int abc_dialog_fixed_height_major = 0x7f07001d;
	public final static int abc_dialog_fixed_height_minor = 0x7f07001e;
	public final static int abc_dialog_fixed_width_major = 0x7f07001f;
	public final static int abc_dialog_fixed_width_minor = 0x7f070020;
	public final static int abc_dialog_list_padding_bottom_no_buttons = 0x7f070021;
	public final static int abc_dialog_list_padding_top_no_title = 0x7f070022;
	public final static int abc_dialog_min_width_major = 0x7f070023;
	public final static int abc_dialog_min_width_minor = 0x7f070024;
	public final static int abc_dialog_padding_material = 0x7f070025;
	public final static int abc_dialog_padding_top_material = 0x7f070026;
	public final static int abc_dialog_title_divider_material = 0x7f070027;
	/**
	 * Comes after abc_dialog_title_divider_material because "dia" sorts before "dis", and its
	 * value 0x28 follows 0x27 in the same way.
	 */
	public final static int abc_disabled_alpha_material_dark = 0x7f070028;
	public final static int abc_disabled_alpha_material_light = 0x7f070029;
	public final static int abc_dropdownitem_icon_width = 0x7f07002a;
	public final static int abc_dropdownitem_text_padding_left = 0x7f07002b;
	public final static int abc_dropdownitem_text_padding_right = 0x7f07002c;
	public final static int abc_edit_text_inset_bottom_material = 0x7f07002d;
	public final static int abc_edit_text_inset_horizontal_material = 0x7f07002e;
	public final static int abc_edit_text_inset_top_material = 0x7f07002f;
	public final static int abc_floating_window_z = 0x7f070030;
	public final static int abc_list_item_height_large_material = 0x7f070031;
	public final static int abc_list_item_height_material = 0x7f070032;
	public final static int abc_list_item_height_small_material = 0x7f070033;
	public final static int abc_list_item_padding_horizontal_material = 0x7f070034;
	public final static int abc_panel_menu_list_width = 0x7f070035;
	public final static int abc_progress_bar_height_material = 0x7f070036;
	public final static int abc_search_view_preferred_height = 0x7f070037;
	public final static int abc_search_view_preferred_width = 0x7f070038;
	public final static int abc_seekbar_track_background_height_material = 0x7f070039;
	public final static int abc_seekbar_track_progress_height_material = 0x7f07003a;
	public final static int abc_select_dialog_padding_start_material = 0x7f07003b;
	public final static int abc_switch_padding = 0x7f07003c;
	public final static int abc_text_size_body_1_material = 0x7f07003d;
	public final static int abc_text_size_body_2_material = 0x7f07003e;
	public final static int abc_text_size_button_material = 0x7f07003f;
	public final static int abc_text_size_caption_material = 0x7f070040;
	public final static int abc_text_size_display_1_material = 0x7f070041;
	public final static int abc_text_size_display_2_material = 0x7f070042;
	public final static int abc_text_size_display_3_material = 0x7f070043;
	public final static int abc_text_size_display_4_material = 0x7f070044;
	public final static int abc_text_size_headline_material = 0x7f070045;
	public final static int abc_text_size_large_material = 0x7f070046;
	public final static int abc_text_size_medium_material = 0x7f070047;
	public final static int abc_text_size_menu_header_material = 0x7f070048;
	public final static int abc_text_size_menu_material = 0x7f070049;
	public final static int abc_text_size_small_material = 0x7f07004a;
	public final static int abc_text_size_subhead_material = 0x7f07004b;
	public final static int abc_text_size_subtitle_material_toolbar = 0x7f07004c;
	public final static int abc_text_size_title_material = 0x7f07004d;
	/**
	 * Ends the unbroken run. The next constant jumps from 0x7f07004e to 0x7f0700a4, so the 85
	 * numbers 0x4f through 0xa3 belong to no name in this class, and code cannot assume that names
	 * next to each other differ by one.
	 */
	public final static int abc_text_size_title_material_toolbar = 0x7f07004e;
	/**
	 * The seven compat_ values run 0xa4 through 0xaa in steps of one, in the same order as their
	 * names.
	 */
	public final static int compat_button_inset_horizontal_material = 0x7f0700a4;
	public final static int compat_button_inset_vertical_material = 0x7f0700a5;
	public final static int compat_button_padding_horizontal_material = 0x7f0700a6;
	public final static int compat_button_padding_vertical_material = 0x7f0700a7;
	public final static int compat_control_corner_material = 0x7f0700a8;
	public final static int compat_notification_large_icon_max_height = 0x7f0700a9;
	public final static int compat_notification_large_icon_max_width = 0x7f0700aa;
	/**
	 * A run of two, 0x11a and 0x11b; the 111 numbers 0xab through 0x119 before it are not named
	 * here.
	 */
	public final static int disabled_alpha_material_dark = 0x7f07011a;
	public final static int disabled_alpha_material_light = 0x7f07011b;
	/**
	 * The highlight and hint constants form one run of seven, 0x18f to 0x195, that carries on
	 * across the change of name prefix.
	 */
	public final static int highlight_alpha_material_colored = 0x7f07018f;
	public final static int highlight_alpha_material_dark = 0x7f070190;
	public final static int highlight_alpha_material_light = 0x7f070191;
	public final static int hint_alpha_material_dark = 0x7f070192;
	public final static int hint_alpha_material_light = 0x7f070193;
	public final static int hint_pressed_alpha_material_dark = 0x7f070194;
	public final static int hint_pressed_alpha_material_light = 0x7f070195;
	/**
	 * Fifteen consecutive values, 0x3b7 to 0x3c5: 0x3c5 minus 0x3b7 is 14, plus one for the first
	 * entry. Every value in the class is distinct, so any of them can share one switch as case
	 * labels without a duplicate-label error.
	 */
	public final static int notification_action_icon_size = 0x7f0703b7;
	public final static int notification_action_text_size = 0x7f0703b8;
	public final static int notification_big_circle_margin = 0x7f0703b9;
	public final static int notification_content_margin_start = 0x7f0703ba;
	public final static int notification_large_icon_height = 0x7f0703bb;
	public final static int notification_large_icon_width = 0x7f0703bc;
	public final static int notification_main_column_padding_top = 0x7f0703bd;
	public final static int notification_media_narrow_margin = 0x7f0703be;
	public final static int notification_right_icon_size = 0x7f0703bf;
	public final static int notification_right_side_padding_top = 0x7f0703c0;
	public final static int notification_small_icon_background_padding = 0x7f0703c1;
	public final static int notification_small_icon_size_as_large = 0x7f0703c2;
	public final static int notification_subtext_size = 0x7f0703c3;
	public final static int notification_top_pad = 0x7f0703c4;
	public final static int notification_top_pad_large_text = 0x7f0703c5;
	/**
	 * This closing run of eight, 0x50c to 0x513, holds the largest value in the class, 0x7f070513.
	 * That is still below the smallest value in DrawableIds, 0x7f080006, so no int appears in both
	 * classes.
	 */
	public final static int tooltip_corner_radius = 0x7f07050c;
	public final static int tooltip_horizontal_padding = 0x7f07050d;
	public final static int tooltip_margin = 0x7f07050e;
	public final static int tooltip_precise_anchor_extra_offset = 0x7f07050f;
	public final static int tooltip_precise_anchor_threshold = 0x7f070510;
	public final static int tooltip_vertical_padding = 0x7f070511;
	public final static int tooltip_y_offset_non_touch = 0x7f070512;
	public final static int tooltip_y_offset_touch = 0x7f070513;
}
