/*
 * Copies values of R.dimen, plus two of R.integer, into fields of the same names. By name, the
 * entries cover avatar grids, browse rows, recording detail font sizes, playback and record option
 * rows, and the widths and heights of cards, tiles, posters, logos and profile cells. A class with
 * the same simple name exists in app.base, so code that uses both must qualify one of them.
 */
package app.animation;

import com.quadro.tv.platform.R;

public final class DimenIds {

    /**
     * Private, so the class is not instantiated from outside and serves only as a holder of static
     * fields.
     */
    private DimenIds() {
    }

    public static final int avatar_grid_padding = R.dimen.avatar_grid_padding;
    public static final int avatar_grid_top_padding = R.dimen.avatar_grid_top_padding;
    public static final int browse_all_content_offset = R.dimen.browse_all_content_offset;
    public static final int browse_all_content_vertical_spacing = R.dimen.browse_all_content_vertical_spacing;
    public static final int browse_all_poster_row_margin = R.dimen.browse_all_poster_row_margin;
    public static final int browse_grid_padding_left_right = R.dimen.browse_grid_padding_left_right;
    public static final int lb_browse_padding_start = R.dimen.lb_browse_padding_start;
    /**
     * Normal-state and zoom-state font sizes come as a pair, here and in the playback options row
     * below.
     */
    public static final int movie_recording_details_discontinuity_text_normal_state_font_size = R.dimen.movie_recording_details_discontinuity_text_normal_state_font_size;
    public static final int movie_recording_details_discontinuity_text_zoom_state_font_size = R.dimen.movie_recording_details_discontinuity_text_zoom_state_font_size;
    /**
     * The playback options row has a plain title size, a plain subtitle size and a zoom variant of
     * each, four text sizes in all, plus its padding.
     */
    public static final int playback_options_row_left_right_padding = R.dimen.playback_options_row_left_right_padding;
    public static final int playback_options_row_sub_title_text_size = R.dimen.playback_options_row_sub_title_text_size;
    public static final int playback_options_row_title_text_size = R.dimen.playback_options_row_title_text_size;
    public static final int playback_options_row_zoom_sub_title_text_size = R.dimen.playback_options_row_zoom_sub_title_text_size;
    public static final int playback_options_row_zoom_title_text_size = R.dimen.playback_options_row_zoom_title_text_size;
    public static final int poster_row_margin = R.dimen.poster_row_margin;
    /**
     * The record asset options row has a separate height for rows with a subtitle.
     */
    public static final int record_asset_options_row_height = R.dimen.record_asset_options_row_height;
    public static final int record_asset_options_row_height_subtitle = R.dimen.record_asset_options_row_height_subtitle;
    public static final int record_asset_options_row_left_right_padding = R.dimen.record_asset_options_row_left_right_padding;
    public static final int title_padding_left = R.dimen.title_padding_left;
    public static final int title_view_icon_height = R.dimen.title_view_icon_height;
    public static final int title_view_icon_width = R.dimen.title_view_icon_width;
    /**
     * Width and height entries of cards, tiles, avatars, logos and posters come in pairs of
     * separate fields. Changing a size while keeping its ratio means changing both fields of the
     * pair.
     */
    public static final int tv_card_height = R.dimen.tv_card_height;
    public static final int tv_card_width = R.dimen.tv_card_width;
    public static final int tv_catchup_tile_height = R.dimen.tv_catchup_tile_height;
    public static final int tv_catchup_tile_width = R.dimen.tv_catchup_tile_width;
    public static final int tv_channel_tile_height = R.dimen.tv_channel_tile_height;
    public static final int tv_channel_tile_width = R.dimen.tv_channel_tile_width;
    public static final int tv_details_content_offset = R.dimen.tv_details_content_offset;
    public static final int tv_external_avatar_height = R.dimen.tv_external_avatar_height;
    public static final int tv_external_avatar_width = R.dimen.tv_external_avatar_width;
    public static final int tv_horizontal_gridview_item_margin = R.dimen.tv_horizontal_gridview_item_margin;
    public static final int tv_image_corner_radius = R.dimen.tv_image_corner_radius;
    public static final int tv_info_area_height_compact = R.dimen.tv_info_area_height_compact;
    /**
     * Three negative top padding entries exist: a general one and separate ones for browse-all and
     * catch-up.
     */
    public static final int tv_inline_negative_top_padding = R.dimen.tv_inline_negative_top_padding;
    public static final int tv_inline_negative_top_padding_browse_all = R.dimen.tv_inline_negative_top_padding_browse_all;
    public static final int tv_inline_negative_top_padding_catchup = R.dimen.tv_inline_negative_top_padding_catchup;
    public static final int tv_landscape_height = R.dimen.tv_landscape_height;
    public static final int tv_landscape_width = R.dimen.tv_landscape_width;
    public static final int tv_logo_height = R.dimen.tv_logo_height;
    public static final int tv_logo_width = R.dimen.tv_logo_width;
    public static final int tv_main_branding_margin_top = R.dimen.tv_main_branding_margin_top;
    public static final int tv_manage_profiles_left_margin = R.dimen.tv_manage_profiles_left_margin;
    public static final int tv_manage_profiles_right_margin = R.dimen.tv_manage_profiles_right_margin;
    public static final int tv_manage_recordings_header_width = R.dimen.tv_manage_recordings_header_width;
    public static final int tv_poster_height = R.dimen.tv_poster_height;
    /**
     * These two copy R.integer fields, not R.dimen ones like their neighbours, even though they
     * sit between tv_poster_height and tv_poster_width.
     */
    public static final int tv_poster_image_height = R.integer.tv_poster_image_height;
    public static final int tv_poster_image_width = R.integer.tv_poster_image_width;
    public static final int tv_poster_width = R.dimen.tv_poster_width;
    /**
     * Profile entries cover the cell width, border size, menu item width and padding, and the
     * selection image width.
     */
    public static final int tv_profile_cell_width = R.dimen.tv_profile_cell_width;
    public static final int tv_profile_default_border_size = R.dimen.tv_profile_default_border_size;
    public static final int tv_profile_default_menu_item_horizontal_padding = R.dimen.tv_profile_default_menu_item_horizontal_padding;
    public static final int tv_profile_default_menu_item_width = R.dimen.tv_profile_default_menu_item_width;
    public static final int tv_profile_selection_image_width = R.dimen.tv_profile_selection_image_width;
    public static final int tv_recently_watched_card_height = R.dimen.tv_recently_watched_card_height;
    public static final int tv_recently_watched_card_width = R.dimen.tv_recently_watched_card_width;
    /**
     * The recordings grid keeps only a bottom padding here.
     */
    public static final int tv_recordings_grid_bottom_padding = R.dimen.tv_recordings_grid_bottom_padding;
    public static final int tv_tile_small_height = R.dimen.tv_tile_small_height;
    public static final int tv_tile_small_width = R.dimen.tv_tile_small_width;
}
