package app.recordings.manage

import app.alert.BaseAlert
import rx.functions.Action0

/**
 * Buttons of the "record episode or series" alert: the positive button records the series, the
 * negative button records only the episode. Other buttons do nothing.
 */
class SeriesChoiceClickListener(
        private val seriesAction: Action0,
        private val episodeAction: Action0
) : BaseAlert.ButtonClickListener {

    override fun onDialogButtonClicked(buttonId: Int) {
        when (buttonId) {
            -1 -> seriesAction.call()
            -2 -> episodeAction.call()
        }
    }
}
