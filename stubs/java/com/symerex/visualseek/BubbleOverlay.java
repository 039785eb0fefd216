// Stand-in for the maker's visual-seek (seek-thumbnail) library, which no registry serves.
// It holds only the keys by which the app maps its bubble views (PlaybackInfoOverlayFragment).
package com.symerex.visualseek;

/**
 * The seek bubble drawn over the seek bar. The app builds its own bubble and only uses the keys
 * that name the bubble's views.
 */
public final class BubbleOverlay {

    /**
     * Roles of the views the bubble needs; the app maps each one to a view id of its layout.
     */
    public enum BUBBLE_RESID_KEYWORD {
        bubble_fade_in_img,
        bubble_fade_out_img,
        bubble_time_text,
        bubble_cell_root,
        seekbar
    }

    private BubbleOverlay() {
    }
}
