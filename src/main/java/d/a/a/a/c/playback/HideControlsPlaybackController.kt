/*
 * Extends MobilePlaybackController by hiding the controls view each time attach runs, after the
 * parent's attach.
 */
package d.a.a.a.c.playback

import android.content.Context
import android.support.v4.media.session.MediaControllerCompat

/**
 * Keeps the controls view hidden whenever the controller is attached.
 */
class HideControlsPlaybackController(context: Context, controllersView: MobilePlaybackControllersView,
                                     mediaController: MediaControllerCompat)
    : MobilePlaybackController(context, controllersView, mediaController) {

    override fun attach() {
        super.attach()
        // Runs after super.attach(), so the hide is applied last.
        controllersView.setControlsViewVisibility(false)
    }
}
