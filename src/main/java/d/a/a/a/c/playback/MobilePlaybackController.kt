package d.a.a.a.c.playback

import android.content.Context
import android.support.v4.media.session.MediaControllerCompat
import android.util.TimingLogger
import app.captions.MediaSessionManager
import app.captions.ReceiverOwner
import app.captions.ClosedCaptionManager
import app.playback.controls.PlaybackControlPresenter
import app.media.session.CustomActions
import app.media.session.PlaybackOptions
import app.playback.resolution.PlaybackTimingState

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

    /**
     * Pausing is offered only while the session advertises play/pause in its actions.
     */
    fun canPause(): Boolean = isSessionActive

    /**
     * Rewinding follows the rewind button: the media must be seekable.
     */
    fun canRewind(): Boolean = isSeekable

    /**
     * A seek committed while paused resumes playback, as seeks on the session do for live media.
     */
    fun shouldResumePlayback(): Boolean = isPaused

    fun resumePlayback() {
        mediaController.transportControls.play()
    }

    fun pausePlayback() {
        mediaController.transportControls.pause()
    }

    /**
     * Every media type the session plays (live, VOD, recordings, external URLs) is streamed; no
     * media is played from local storage, so playback is never offline.
     */
    fun isOfflinePlayback(): Boolean = false

    /**
     * Drops a seek the user may not make: the bar goes back to the player position and auto-resume
     * is re-armed, as after a committed seek.
     */
    fun cancelSeek() {
        updateSeekPosition(getCurrentMediaItem())
        scheduleAutoResume()
    }

    /**
     * Starts the item the session model's index points at, through the session's normal
     * authorization path (the playback checks run again for it). Nothing happens without a
     * current session, content or URI.
     */
    fun playCurrentItem() {
        val session = MediaSessionManager.getInstance().currentSession ?: return
        val content = session.sessionModel?.currentContent ?: return
        val uri = ReceiverOwner.createPlaybackUri(PlaybackTimingState(content)) ?: return
        val options = PlaybackOptions()
        options.timingLogger = TimingLogger("PlaybackStartTime", "Mobile Profiling")
        session.authorizeAndStart(uri, options)
    }
}
