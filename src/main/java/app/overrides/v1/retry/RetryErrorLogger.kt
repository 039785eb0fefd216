package app.overrides.v1.retry

import app.analytics.RemoteLogHub
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import rx.functions.Action1

object RetryErrorLogger : Action1<Any?> {

    override fun call(throwable: Any?) {
        // A non-Throwable argument throws ClassCastException. Only the message is logged, not the
        // stack.
        RemoteLogHub.getInstance().log(
                "RetryOptionUIHandler",
                LogLevel.ERROR,
                "Error in retrying APi " + (throwable as Throwable).message
        )
    }
}
