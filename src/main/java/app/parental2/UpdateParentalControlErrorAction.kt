/*
 * Error handler for the follow-up toggle in updatePin: logs the failure at debug level under the
 * performer's tag, hides progress, then passes the throwable to the performer's handleError, which
 * picks the view feedback and error event.
 */
package app.parental2

import app.analytics.RemoteLogHub
import com.symerex.client.connect.core.log.event.EventConstants
import rx.functions.Action1

/**
 * Update CP call errored out..
 */
class UpdateParentalControlErrorAction<T>(private val performer: ParentalControlsUseCasePerformer) : Action1<Throwable> {

    override fun call(throwable: Throwable) {
        RemoteLogHub.getInstance().logAtLevel(

                ParentalControlsUseCasePerformer.TAG, EventConstants.LogLevel.DEBUG,
                "Error while updateParentalControl " + throwable.localizedMessage)
        performer.viewInterface.onHide()

        performer.handleError(throwable)
    }
}
