/*
 * Starts playback of the fragment's content from the play button and finishes the activity once
 * playback starts.
 */
package app.recording.list

import android.view.View
import d.a.a.a.c.playback.PlaybackFlowController

class PlayMovieClickListener(private val fragment: MovieRecordingDetailsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Clicks are blocked while playback starts so that repeated taps cannot start it twice.
        // onError unblocks them so the user can retry.
        fragment.playMovieButton.isClickable = false
        PlaybackFlowController.startPlayback(fragment.activity, fragment.contentData, 0, object : PlaybackFlowController.PlaybackFlowListener {
            override fun onError(throwable: Throwable?) {
                fragment.playMovieButton.isClickable = true
            }

            override fun onSuccess() {
                fragment.activity?.finish()
            }
        }, false)
    }
}
