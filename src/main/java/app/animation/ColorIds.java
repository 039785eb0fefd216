/*
 * Copies eight R.color values into fields of the same names.
 */
package app.animation;

import com.quadro.tv.platform.R;

public final class ColorIds {

    private ColorIds() {
    }

    /**
     * highlight and the focused and normal non_selected_text_color fields read the same R.color
     * fields as their namesakes in app.base.ColorRes, so the two classes hold equal values for
     * them.
     */
    public static final int highlight = R.color.highlight;
    public static final int module_tv_full_bleed_background_color = R.color.module_tv_full_bleed_background_color;
    public static final int non_selected_text_color_focused_state = R.color.non_selected_text_color_focused_state;
    public static final int non_selected_text_color_normal_state = R.color.non_selected_text_color_normal_state;
    public static final int non_selected_text_color_normal_state_seasons = R.color.non_selected_text_color_normal_state_seasons;
    public static final int transparent = R.color.transparent;
    public static final int tv_profile_highlight = R.color.tv_profile_highlight;
    public static final int tv_white = R.color.tv_white;
}
