/*
 * Handles a tap on an audio track row. Unless the row is already the selected one, it selects the
 * track in the model, runs the adapter's onChanged to clear the visible rows, and then marks the
 * tapped row.
 */
package d.a.a.a.c.playback

import android.view.View
import app.track.model.AudioTrackKey

internal class AudioTrackItemClickListener(private val owner: AudioOptionsDialog.AudioTrackAdapter, private val index: Int,
                                           private val track: AudioTrackKey,
                                           private val holder: AudioOptionsDialog.TrackViewHolder) : View.OnClickListener {

    override fun onClick(v: View) {
        val model = owner.model
        // indexOf returns -1 when the selected track is not in the list, so any row click then
        // goes through.
        val currentIndex = model.tracks.indexOf(model.selectedTrack)

        if (index == currentIndex) {
            // Re-clicking the selected item should have no effect.
            return
        }

        owner.model.selectAudioTrack(track)

        if (owner.onChanged != null) {
            owner.onChanged.run()
        }

        // Marking comes after onChanged, because that runnable clears the visible rows, this one
        // included.
        holder.titleButton.isSelected = true
        holder.checkmark.visibility = View.VISIBLE
    }
}
