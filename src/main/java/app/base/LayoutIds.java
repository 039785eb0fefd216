/*
 * Mirrors layout resource ids from the platform R class under unchanged names, for inflating views
 * through a LayoutInflater or setContentView. The ids come from the resource build, so a renamed
 * or removed layout file breaks the matching line here at compile time rather than at run time.
 */
package app.base;

import com.quadro.tv.platform.R;

public final class LayoutIds {

    /**
     * Private constructor: the class only holds static ids.
     */
    private LayoutIds() {
    }

    /**
     * Each badge_item layout is a separate file, so a new badge needs both a layout and a line
     * here.
     */
    public static final int badge_item_debug = R.layout.badge_item_debug;
    public static final int badge_item_just_added = R.layout.badge_item_just_added;
    public static final int badge_item_live = R.layout.badge_item_live;
    public static final int badge_item_new = R.layout.badge_item_new;
    public static final int badge_item_new_episode = R.layout.badge_item_new_episode;
    public static final int badge_item_recording = R.layout.badge_item_recording;
    public static final int badge_item_schedule = R.layout.badge_item_schedule;
    public static final int badge_item_upcoming = R.layout.badge_item_upcoming;
    /**
     * Layout ids are plain ints, so passing one where a view id or drawable id is expected still
     * compiles; the mix-up only shows when inflation or lookup fails at run time.
     */
    public static final int dialog_filter = R.layout.dialog_filter;
    public static final int dialog_offer_confirmation = R.layout.dialog_offer_confirmation;
    public static final int dialog_offer_list_cell = R.layout.dialog_offer_list_cell;
    public static final int dialog_offer_processing = R.layout.dialog_offer_processing;
    public static final int dialog_offers = R.layout.dialog_offers;
    public static final int dialog_offers_list = R.layout.dialog_offers_list;
    public static final int dialog_permission_info = R.layout.dialog_permission_info;
    public static final int epg_programs_row = R.layout.epg_programs_row;
    public static final int epg_time_item = R.layout.epg_time_item;
    public static final int epg_timeline_view = R.layout.epg_timeline_view;
    public static final int epg_view = R.layout.epg_view;
    public static final int filter_group_child_item = R.layout.filter_group_child_item;
    public static final int filter_group_item = R.layout.filter_group_item;
    public static final int filter_list_item = R.layout.filter_list_item;
    public static final int filter_overlay_column = R.layout.filter_overlay_column;
    public static final int meter_view = R.layout.meter_view;
    public static final int playback_option_overlay_row = R.layout.playback_option_overlay_row;
    public static final int record_asset_option = R.layout.record_asset_option;
    public static final int vending_splash = R.layout.vending_splash;
    public static final int vevo_webview = R.layout.vevo_webview;
}
