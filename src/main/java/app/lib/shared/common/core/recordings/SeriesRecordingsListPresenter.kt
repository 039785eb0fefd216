package app.lib.shared.common.core.recordings

import app.recording.list.RecordingsView
import app.recordings.manage.DalnoVikModel
import rx.Subscription
import rx.subscriptions.CompositeSubscription

/**
 * Holds the state of one series recordings list: the scheduled or recorded mode, the model of the
 * current load and the subscriptions that deliver results to the view.
 */
class SeriesRecordingsListPresenter(val isScheduled: Boolean, val view: RecordingsView) {
    lateinit var model: DalnoVikModel

    /** The running load; replaced by each new load. */
    var loadSubscription: Subscription? = null

    /** A running refresh, dropped with the view. */
    var refreshSubscription: Subscription? = null

    /** Other work bound to the current load; cleared before each new load. */
    val disposables = CompositeSubscription()
}
