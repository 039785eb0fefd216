package app.tv.presenters

import app.animation.CardLayoutIds
import app.recording.KeyShortcutPresenter

internal open class CardConfig(private val mCardViewType: Int) {
    var layoutType = CardLayoutIds.MainImageCardView
    var showDetails = true
    var showRecordButton = false
    var showTitle = false
    var recordButtonPresenter: KeyShortcutPresenter? = null
    /**
     * Returns this same config, so the call can be chained after construction.
     */
    fun withRecordButtonPresenter(tvRecordButtonPresenter: KeyShortcutPresenter): CardConfig {
        recordButtonPresenter = tvRecordButtonPresenter
        return this
    }

}
