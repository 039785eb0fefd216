/*
 * Does the same reset as for audio tracks, over child rows 0 through the caption label count minus
 * 1.
 */
package d.a.a.a.c.playback

import androidx.recyclerview.widget.RecyclerView
import app.captions.ClosedCaptionManager

internal class CcIndicesRunnable(private val owner: AudioOptionsDialog, private val recyclerView: RecyclerView) : Runnable {

    override fun run() {
        val itemCount = ClosedCaptionManager.optionLabels.size
        AudioOptionsDialog.resetVisibleSelection(owner, recyclerView, 0..(itemCount - 1))
    }
}
