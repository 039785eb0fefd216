/*
 * Exposes the subtitle view's generated resource id as a constant in this package.
 */
package app.player;

/**
 * view ids
 */
public final class ViewIds {
    public static final int media_subtitle_view = R.id.media_subtitle_view;
}
