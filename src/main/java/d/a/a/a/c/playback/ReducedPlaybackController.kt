package d.a.a.a.c.playback

import android.content.Context
import android.support.v4.media.session.MediaControllerCompat

/**
 * A reduced version of MobilePlaybackController that hides the seek bar and the play button.
 */
class ReducedPlaybackController(context: Context, controllersView: MobilePlaybackControllersView,
                                mediaController: MediaControllerCompat)
    : MobilePlaybackController(context, controllersView, mediaController) {

    override fun attach() {
        super.attach()
        // Runs after the base attach, so the seek bar stays hidden once attach completes.
        controllersView.setSeekBarVisibility(false)
    }

    override fun updatePlayButton() {
        // Replaces the base update entirely. The play button is hidden on every update whatever
        // the playback state.
        controllersView.setPlayBtnVisibility(false)
    }
}
