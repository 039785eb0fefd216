package d.a.a.a.c.playback

import android.content.Context
import android.support.v4.media.session.MediaControllerCompat

/**
 * A [MobilePlaybackController] that updates the skip button through [setSkipVisibility].
 */
class SkipButtonPlaybackController(context: Context, controllersView: MobilePlaybackControllersView,
                                   mediaController: MediaControllerCompat)
    : MobilePlaybackController(context, controllersView, mediaController) {

    /**
     * Sets the skip button visibility to the opposite of [visible].
     */
    override fun setSkipVisibility(visible: Boolean) {
        // Inverted: setSkipVisibility(true) hides the skip button, and setSkipVisibility(false)
        // shows it.
        controllersView.setSkipBtnVisibility(!visible)
    }
}
