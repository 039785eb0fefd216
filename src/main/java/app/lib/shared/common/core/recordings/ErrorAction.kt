package app.lib.shared.common.core.recordings

import rx.functions.Action1

/**
 * Hands a failed load's error to the view.
 */
class ErrorAction(private val presenter: SeriesRecordingsListPresenter) : Action1<Throwable> {
    override fun call(error: Throwable) {
        presenter.view.showError(error)
    }
}
