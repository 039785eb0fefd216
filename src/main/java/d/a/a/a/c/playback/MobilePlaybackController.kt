package d.a.a.a.c.playback

import android.content.Context
import android.support.v4.media.session.MediaControllerCompat
import app.captions.ClosedCaptionManager
import app.playback.controls.PlaybackControlPresenter
import app.media.session.CustomActions

open class MobilePlaybackController(context: Context, protected val controllersView: MobilePlaybackControllersView,
                                    mediaController: MediaControllerCompat)
    : PlaybackControlPresenter(context, controllersView, mediaController) {

    override fun attach() {
        super.attach()
        // Captions are reported on only when there are multiple captions and they are enabled. If
        // either is false, they are reported off.
        CustomActions.setClosedCaptions(mediaController, ClosedCaptionManager.multipleCaptions &&
                ClosedCaptionManager.captionsEnabled)
    }

    override fun updateControls() {
        super.updateControls()
        // For live content the fast-forward and rewind buttons keep whatever the base update set.
        // Otherwise fast-forward follows canFastForward() and rewind follows isSeekable.
        if (!controllersView.isLive()) {
            controllersView.setFastForwardBtnVisibility(canFastForward())
            controllersView.setRewindBtnVisibility(isSeekable)
        }
    }

    /**
     * Hook for updating the skip button; does nothing by default.
     *
     * @param visible the visibility state passed by the caller
     */
    open fun setSkipVisibility(visible: Boolean) {}
}
