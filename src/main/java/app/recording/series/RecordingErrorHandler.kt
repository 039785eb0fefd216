/*
 * Rx error handler for a recording request: it hides progress and completes the flow with type 5.
 * The boolean passed is true only for a RecordingException that reports partial success.
 * Afterwards it hands the error to RecordingActionPresenter for display.
 */
package app.recording.series

import app.recordings.manage.RecordingActionPresenter
import com.symerex.client.connect.core.recording.RecordingException

import rx.functions.Action1

class RecordingErrorHandler(private val flow: DalnoVikFlow) : Action1<Throwable> {
    override fun call(error: Throwable) {
        flow.actionPresenter.hideProgress()
        var partialSuccess = false
        if (error is RecordingException) {
            partialSuccess = error.isPartialSuccess
        }
        // complete runs before handleError, so the result callback fires and the screen closes
        // before the error is shown.
        flow.complete(partialSuccess, 5)

        val handler = RecordingActionPresenter(error, null, null, flow.actionPresenter.dictionary)
        handler.handleError()
    }
}
