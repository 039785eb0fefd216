/*
 * Copies eight R.drawable values into fields of the same names: an avatar, a marketing image,
 * icons, a tile background and two placeholders.
 */
package app.animation;

import com.quadro.tv.platform.R;

public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int default_avatar = R.drawable.default_avatar;
    public static final int default_marketing_image = R.drawable.default_marketing_image;
    public static final int icon_back_firetv = R.drawable.icon_back_firetv;
    public static final int menu_icon_settings = R.drawable.menu_icon_settings;
    public static final int menu_search_icon = R.drawable.menu_search_icon;
    public static final int network_tile_background = R.drawable.network_tile_background;
    /**
     * The landscape and poster placeholders are separate entries, one per image shape.
     */
    public static final int placeholder_landscape = R.drawable.placeholder_landscape;
    public static final int placeholder_poster = R.drawable.placeholder_poster;
}
