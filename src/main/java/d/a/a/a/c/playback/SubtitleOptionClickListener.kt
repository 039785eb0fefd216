/*
 * Handles a tap on a caption option. Tapping the current label does nothing. Otherwise, captions
 * are enabled for any label except the default one, the setting goes to ClosedCaptionManager and
 * to the session through a custom action, the visible rows are cleared, and the tapped row is
 * marked.
 */
package d.a.a.a.c.playback

import android.view.View
import app.media.session.CustomActions

class SubtitleOptionClickListener(private val owner: AudioOptionsDialog.CcOptionsAdapter, private val trackName: String,
                                  private val defaultName: String,
                                  private val holder: AudioOptionsDialog.TrackViewHolder) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentLabel = owner.ccManager.currentLabel

        if (trackName == currentLabel) {
            return
        }

        // Example: with default label A, tapping B gives enable = true, and tapping A gives false.
        val enable = trackName != defaultName
        owner.ccManager.captionsEnabled = enable
        CustomActions.setClosedCaptions(owner.controller.mediaController, enable)
        if (owner.onChanged != null) {
            owner.onChanged.run()
        }

        // Comes after onChanged, which clears the visible rows, this one included.
        holder.titleButton.isSelected = true
        holder.checkmark.visibility = View.VISIBLE
    }
}
