package d.a.a.a.c.playback

import app.playback.controls.PlaybackControlsView

/**
 * Adds per-button visibility setters to PlaybackControlsView. MobilePlaybackController leaves
 * fast-forward and rewind untouched while isLive() is true, and SkipButtonPlaybackController
 * passes the inverse of its argument to setSkipBtnVisibility.
 */
interface MobilePlaybackControllersView : PlaybackControlsView {

    /**
     * Sets the visibility of the skip button tied to the seekbar.
     *
     * @param setVisible Whether the skip button should be visible
     */
    fun setSkipBtnVisibility(setVisible: Boolean)

    /**
     * Toggles the visibility of the controls view.
     *
     * @param setVisible Whether the controller view is visible
     */
    fun setControlsViewVisibility(setVisible: Boolean)

    /**
     * Sets the visibility of the fast-forward button in the seekbar.
     *
     * @param setVisible Whether the button should be visible
     */
    fun setFastForwardBtnVisibility(setVisible: Boolean)

    /**
     * Sets the visibility of the rewind button in the seekbar.
     *
     * @param setVisible Whether the button should be visible
     */
    fun setRewindBtnVisibility(setVisible: Boolean)

    /**
     * Sets the visibility of the seekbar itself.
     *
     * @param setVisible Whether the seekbar should be visible
     */
    fun setSeekBarVisibility(setVisible: Boolean)

    /**
     * Returns whether the currently loaded metadata represents a live stream.
     *
     * @return whether the view is configured for live metadata.
     */
    fun isLive(): Boolean
}
