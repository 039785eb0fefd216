package app.recordings.manage

import rx.functions.Action0

/**
 * Retry action that runs loadRecordings again on owner.
 */
class RetryRefreshAction(val owner: ManageRecordingsViewModel) : Action0 {

    override fun call() {
        owner.loadRecordings()
    }
}
