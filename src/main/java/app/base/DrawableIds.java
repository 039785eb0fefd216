/*
 * Mirrors drawable resource ids from the platform R class under unchanged names, so code in this
 * package reaches them without naming R itself. Each value is the id the resource build assigned;
 * this class assigns none of its own.
 */
package app.base;

import com.quadro.tv.platform.R;

public final class DrawableIds {

    /**
     * Private so the holder is never instantiated; only its static fields are used.
     */
    private DrawableIds() {
    }

    public static final int btn = R.drawable.btn;
    public static final int default_avatar = R.drawable.default_avatar;
    public static final int filter_menu_bottom_section = R.drawable.filter_menu_bottom_section;
    public static final int filter_menu_full_section = R.drawable.filter_menu_full_section;
    public static final int filter_menu_mid_section = R.drawable.filter_menu_mid_section;
    public static final int filter_menu_top_section = R.drawable.filter_menu_top_section;
    /**
     * The three fpsmeterring drawables form one set: bad, medium and good.
     */
    public static final int fpsmeterring_bad = R.drawable.fpsmeterring_bad;
    public static final int fpsmeterring_good = R.drawable.fpsmeterring_good;
    public static final int fpsmeterring_medium = R.drawable.fpsmeterring_medium;
    public static final int icon_recorded = R.drawable.icon_recorded;
    public static final int post_roll_duration_button_bg = R.drawable.post_roll_duration_button_bg;
    public static final int ratings_adult_all = R.drawable.ratings_adult_all;
    public static final int ratings_family_all = R.drawable.ratings_family_all;
    public static final int ratings_kids_all = R.drawable.ratings_kids_all;
    public static final int ratings_not_rated_all = R.drawable.ratings_not_rated_all;
    public static final int ratings_teens_all = R.drawable.ratings_teens_all;
    public static final int recording_circle = R.drawable.recording_circle;
    public static final int series_icon = R.drawable.series_icon;
}
