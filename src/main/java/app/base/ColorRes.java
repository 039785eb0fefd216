/*
 * Copies R.color values into fields of the same names, covering grays, filter button states,
 * seekbar tracks and text colors for selected and non-selected states. highlight and the focused
 * and normal non_selected_text_color fields copy the same R.color fields as
 * app.animation.ColorIds, so both classes hold equal values for them.
 */
package app.base;

import com.quadro.tv.platform.R;

public final class ColorRes {

    private ColorRes() {
    }

    public static final int black = R.color.black;
    public static final int dark_gray = R.color.dark_gray;
    /**
     * The disabled text color has only a normal state, while the selected and non-selected text
     * colors each have focused, normal and pressed states.
     */
    public static final int disabled_text_color_normal_state = R.color.disabled_text_color_normal_state;
    /**
     * The filter apply button has a normal and a selected value for both its fill and its text
     * color.
     */
    public static final int filter_btn_apply_norm = R.color.filter_btn_apply_norm;
    public static final int filter_btn_apply_selected = R.color.filter_btn_apply_selected;
    public static final int filter_btn_apply_textColor_normal = R.color.filter_btn_apply_textColor_normal;
    public static final int filter_btn_apply_textColor_selected = R.color.filter_btn_apply_textColor_selected;
    public static final int highlight = R.color.highlight;
    public static final int light_gray = R.color.light_gray;
    public static final int mobile_recording_hours_used_text_color = R.color.mobile_recording_hours_used_text_color;
    public static final int non_selected_text_color_focused_state = R.color.non_selected_text_color_focused_state;
    public static final int non_selected_text_color_normal_state = R.color.non_selected_text_color_normal_state;
    public static final int non_selected_text_color_pressed_state = R.color.non_selected_text_color_pressed_state;
    public static final int seekbar_track = R.color.seekbar_track;
    public static final int seekbar_track_buffer = R.color.seekbar_track_buffer;
    public static final int selected_text_color_focused_state = R.color.selected_text_color_focused_state;
    public static final int selected_text_color_normal_state = R.color.selected_text_color_normal_state;
    public static final int selected_text_color_pressed_state = R.color.selected_text_color_pressed_state;
    public static final int white = R.color.white;
}
