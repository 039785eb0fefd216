package app.client.common.platform.ui.recordings.manage

import app.error.ErrorAlert
import app.recordings.manage.ManageRecordingsViewModel

/**
 * Retry on the load error alert runs the failed load's retry action again; cancel leaves the
 * screen as it is.
 */
class RetryLoadListener(private val error: ManageRecordingsViewModel.Error) : ErrorAlert.RetryListener {
    override fun onRetry() {
        error.retryAction.call()
    }

    override fun onCancel() {
        // Nothing to undo: the screen keeps what it showed before the failed load.
    }
}
