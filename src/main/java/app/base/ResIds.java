/*
 * Mirrors view id resources from the platform R class under unchanged names, for findViewById
 * lookups and other calls that take an id. A view id is not tied to one layout: the same id can
 * appear in several layouts, and a lookup returns the first matching view in the tree it searches,
 * so a shared id such as divider or separator resolves relative to the view it is looked up from.
 */
package app.base;

import com.quadro.tv.platform.R;

public final class ResIds {

    /**
     * Never instantiated; only the static ids are used.
     */
    private ResIds() {
    }

    public static final int channel_flags = R.id.channel_flags;
    public static final int channel_index = R.id.channel_index;
    public static final int channel_thumb = R.id.channel_thumb;
    public static final int current_date = R.id.current_date;
    public static final int debug_date = R.id.debug_date;
    /**
     * The dialog_filters ids cover the apply, cancel and reset controls and the container;
     * findViewById returns null when an id is absent from the inflated tree, so a layout change
     * that drops one of these views surfaces as a null at the caller.
     */
    public static final int dialog_filters_apply_btn = R.id.dialog_filters_apply_btn;
    public static final int dialog_filters_cancel_btn = R.id.dialog_filters_cancel_btn;
    public static final int dialog_filters_container = R.id.dialog_filters_container;
    public static final int dialog_filters_reset = R.id.dialog_filters_reset;
    /**
     * Ids under dialog_offer and dialog_offers follow one naming scheme, but each is a distinct id
     * resource, so a cell id and a whole-dialog id cannot stand in for each other.
     */
    public static final int dialog_offer_confirmation_text = R.id.dialog_offer_confirmation_text;
    public static final int dialog_offer_list_cell_btnDetail = R.id.dialog_offer_list_cell_btnDetail;
    public static final int dialog_offer_list_cell_btnSubscribe = R.id.dialog_offer_list_cell_btnSubscribe;
    public static final int dialog_offer_list_cell_package_image = R.id.dialog_offer_list_cell_package_image;
    public static final int dialog_offer_processing_text = R.id.dialog_offer_processing_text;
    public static final int dialog_offers_buttons_container = R.id.dialog_offers_buttons_container;
    public static final int dialog_offers_container = R.id.dialog_offers_container;
    public static final int dialog_offers_list = R.id.dialog_offers_list;
    public static final int dialog_offers_list_container = R.id.dialog_offers_list_container;
    public static final int dialog_offers_negative_btn = R.id.dialog_offers_negative_btn;
    public static final int dialog_offers_neutral_btn = R.id.dialog_offers_neutral_btn;
    public static final int dialog_offers_positive_btn = R.id.dialog_offers_positive_btn;
    public static final int dialog_offers_text = R.id.dialog_offers_text;
    public static final int dialog_offers_title = R.id.dialog_offers_title;
    public static final int dialog_permission_btn = R.id.dialog_permission_btn;
    public static final int divider = R.id.divider;
    public static final int divider_unsubscribe_reason = R.id.divider_unsubscribe_reason;
    public static final int unsubscribe_reasons_container = R.id.unsubscribe_reasons_container;
    public static final int epg_content_view = R.id.epg_content_view;
    public static final int filter_category = R.id.filter_category;
    public static final int filter_children = R.id.filter_children;
    public static final int filter_group = R.id.filter_group;
    public static final int filter_group_indicator = R.id.filter_group_indicator;
    public static final int filter_group_selected_text = R.id.filter_group_selected_text;
    public static final int filter_image = R.id.filter_image;
    public static final int filter_list = R.id.filter_list;
    public static final int inline_container = R.id.inline_container;
    public static final int live_indicator = R.id.live_indicator;
    /**
     * Each line copies one id and the order of lines carries no meaning, so a new id can go
     * anywhere in the list.
     */
    public static final int overlay_tag = R.id.overlay_tag;
    public static final int pin_edit_text = R.id.pin_edit_text;
    public static final int playback_vevo_webView = R.id.playback_vevo_webView;
    public static final int post_roll_duration_button = R.id.post_roll_duration_button;
    public static final int post_roll_duration_button_view = R.id.post_roll_duration_button_view;
    public static final int program_row_recyclerview = R.id.program_row_recyclerview;
    public static final int separator = R.id.separator;
    public static final int spinner = R.id.spinner;
    public static final int table_layout = R.id.table_layout;
    public static final int time_area = R.id.time_area;
    public static final int time_text = R.id.time_text;
    public static final int timeline = R.id.timeline;
    public static final int tv_epg_directional_arrow_left = R.id.tv_epg_directional_arrow_left;
}
