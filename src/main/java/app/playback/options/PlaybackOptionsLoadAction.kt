/*
 * Fills the dialog's overlay with the loaded playable and upcoming items and swaps the spinner for
 * the list.
 */
package app.playback.options

import android.view.View
import rx.functions.Action0

class PlaybackOptionsLoadAction(
    private val dialog: PlaybackOptionsDialog
) : Action0 {
    override fun call() {
        dialog.presenter.bind(
            dialog.playbackOptionsModel.playableItems,
            dialog.playbackOptionsModel.upcomingItems,
            dialog.views, dialog.ownerActivity
        )
        // Views is set in onCreate, before the load is started, so this check only guards the null
        // case.
        if (dialog.views != null) {
            dialog.views!!.optionsSpinner.visibility = View.GONE
            dialog.views!!.listLayout.visibility = View.VISIBLE
        }
    }
}
