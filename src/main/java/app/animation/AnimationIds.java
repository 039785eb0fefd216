package app.animation;

import com.quadro.tv.platform.R;

public final class AnimationIds {

    private AnimationIds() {
    }

    public static final int tv_fade_in = R.anim.tv_fade_in;
    public static final int tv_fade_out = R.anim.tv_fade_out;
    public static final int tv_filter_slide_left = R.anim.tv_filter_slide_left;
    public static final int tv_menu_hide = R.anim.tv_menu_hide;
    public static final int tv_recently_watched_fade_out = R.anim.tv_recently_watched_fade_out;
}
