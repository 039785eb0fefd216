/*
 * Copies eleven R.dimen values into fields of the same names. It shares its simple name with
 * app.animation.DimenIds, so code using both must qualify one.
 */
package app.base;

import com.quadro.tv.platform.R;

public final class DimenIds {

    private DimenIds() {
    }

    public static final int badge_drawee_layout_height = R.dimen.badge_drawee_layout_height;
    public static final int dialog_offer_list_max_height = R.dimen.dialog_offer_list_max_height;
    public static final int epg_channel_view_left_margin = R.dimen.epg_channel_view_left_margin;
    public static final int epg_channel_view_width = R.dimen.epg_channel_view_width;
    public static final int full_bleed_minimum_drag = R.dimen.full_bleed_minimum_drag;
    public static final int general_info_textview_padding = R.dimen.general_info_textview_padding;
    public static final int post_roll_duration_button_dimension = R.dimen.post_roll_duration_button_dimension;
    public static final int post_roll_roll_duration_button_margin = R.dimen.post_roll_roll_duration_button_margin;
    public static final int profile_image_size = R.dimen.profile_image_size;
    /**
     * The seekbar track has a regular and a small height; its colors are in ColorRes as
     * seekbar_track and seekbar_track_buffer.
     */
    public static final int seekbar_track_height = R.dimen.seekbar_track_height;
    public static final int seekbar_track_height_small = R.dimen.seekbar_track_height_small;
}
