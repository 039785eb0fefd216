package app.lib.shared.common.core.recordings

import rx.functions.Action0

/**
 * Shows a finished load: whether the series has a series recording, then the scheduled episodes,
 * or the recorded episodes with their count and hours summary.
 */
class SuccessAction(private val presenter: SeriesRecordingsListPresenter) : Action0 {
    override fun call() {
        val model = presenter.model
        val view = presenter.view
        view.setLoading(model.isSeriesRecorded)
        if (presenter.isScheduled) {
            view.showItems(model.episodesCache)
        } else {
            view.showItems(model.episodes)
            view.showTitle(model.episodeSummary)
        }
    }
}
