/*
 * Clears the checkmarks on child rows 0 through track count minus 1 of the audio list; with no
 * tracks the range 0..-1 is empty.
 */
package d.a.a.a.c.playback

import androidx.recyclerview.widget.RecyclerView

internal class AudioTrackIndicesRunnable(private val owner: AudioOptionsDialog, private val recyclerView: RecyclerView) : Runnable {

    override fun run() {
        val trackCount = owner.audioTrackModel.tracks.size
        AudioOptionsDialog.resetVisibleSelection(owner, recyclerView, 0..(trackCount - 1))
    }
}
