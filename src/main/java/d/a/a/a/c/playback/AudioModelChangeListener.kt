/*
 * Passes track-selector change callbacks on to the audio list, re-binding the whole adapter on the
 * RecyclerView's message queue.
 */
package d.a.a.a.c.playback

import androidx.recyclerview.widget.RecyclerView
import player.audio.AudioTrackSelector

internal class AudioModelChangeListener(
        private val recyclerView: RecyclerView,
        private val trackAdapter: AudioOptionsDialog.AudioTrackAdapter) : AudioTrackSelector.Callback {

    override fun onChanged() {
        recyclerView.post { trackAdapter.notifyDataSetChanged() }
    }
}
