/*
 * Holds the mutable display options for one card view type: the layout id, which parts to show,
 * whether the card is for an upcoming airing, and an optional record-button presenter. Callers
 * change these through the public fields or the setters.
 */
package app.tv.presenters

import app.animation.CardLayoutIds
import app.recording.KeyShortcutPresenter

internal open class CardConfig(@JvmField val viewType: Int) {
    @JvmField var layoutType = CardLayoutIds.MainImageCardView
    @JvmField var showDetails = true
    @JvmField var showRecordButton = false
    @JvmField var showTitle = false
    @JvmField var recordButtonPresenter: KeyShortcutPresenter? = null
    /**
     * Set for the cards of upcoming airings (the search screen's upcoming row).
     */
    @JvmField var upcoming = false

    fun setLayoutType(layoutType: Int) {
        this.layoutType = layoutType
    }

    fun setRecordButtonPresenter(presenter: KeyShortcutPresenter?) {
        recordButtonPresenter = presenter
    }
    /**
     * Has the same effect as setRecordButtonPresenter, but returns this same instance so a config
     * can be built and assigned in one expression.
     */
    fun withRecordButtonPresenter(tvRecordButtonPresenter: KeyShortcutPresenter): CardConfig {
        recordButtonPresenter = tvRecordButtonPresenter
        return this
    }

}
