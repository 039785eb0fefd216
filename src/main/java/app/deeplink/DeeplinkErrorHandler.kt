/*
 * Completable subscriber for deeplink work that only reports failures. An error is written to the
 * remote log hub at ERROR level, under the handler's log tag, with the throwable's text.
 * Completion and subscription are ignored.
 */
package app.deeplink

import app.analytics.RemoteLogHub
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler
import rx.CompletableSubscriber
import rx.Subscription

class DeeplinkErrorHandler internal constructor(private val nextCallbackReference: TVDeeplinkActionHandler) : CompletableSubscriber {

    override fun onCompleted() {
        // this is intentionally empty
    }

    override fun onError(e: Throwable) {
        RemoteLogHub.getInstance().log(nextCallbackReference.logTag, EventConstants.LogLevel.ERROR,
                "Deeplink failed with error: $e")
    }

    override fun onSubscribe(d: Subscription) {
        // this is intentionally empty
    }
}
