/*
 * Reacts to record-button changes on a movie info panel. A true value rebinds the details helper
 * and the movie fields, keeps the inline player showing while its subscription is live, and sends
 * action 3 for the stored content. Every call then moves focus to the first visible button among
 * record, play and more-info.
 */
package app.tv.cards

import android.view.View
import androidx.leanback.widget.Action
import app.content2.MovieDetailLoader
import app.recordings.manage.BoolIntListener
import com.symerex.client.connect.core.datasources.ContentData

class PlaybackStateListener(private val presenter: MovieInfoPresenter, private val viewHolder: MovieInfoPresenter.MovieViewHolder,
                            private val model: MovieDetailLoader, private val contentData: ContentData) : BoolIntListener {

    override fun onChanged(value: Boolean, buttonState: Int) {
        if (value) {
            presenter.detailsHelper.bindMovie(viewHolder, model)
            presenter.bindMovie(viewHolder, model)
            val playbackSubscription = viewHolder.infoPanel.subscription
            // The infoPanel subscription tracks the inline preview. While it is live, both images
            // are hidden after the rebind so the player stays on screen.
            if (playbackSubscription != null && !playbackSubscription.isUnsubscribed) {
                viewHolder.getLandscapeImageView().visibility = View.GONE
                viewHolder.getPosterView().visibility = View.GONE
                viewHolder.inlinePlayer.visibility = View.VISIBLE
            }
            presenter.actionListener.onAction(Action(3L), contentData)
        }
        // When the record button updates it's visibility, request focus in this order: record > play > info
        if (viewHolder.recordingButton.visibility == View.VISIBLE) {
            // Clear any pending animation on the play button
            viewHolder.playButton.clearAnimation()
            viewHolder.recordingButton.requestFocus()
        } else if (viewHolder.playButton.visibility == View.VISIBLE) {
            viewHolder.playButton.requestFocus()
        } else if (viewHolder.moreInfoButton.visibility == View.VISIBLE) {
            viewHolder.moreInfoButton.requestFocus()
        }
    }
}
