package app.overrides.v1.retry

import app.analytics.RemoteLogHub
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import rx.functions.Action1

object RetryErrorLogger : Action1<Throwable?> {

    override fun call(throwable: Throwable?) {
        // A null argument throws NullPointerException. Only the message is logged, not the
        // stack.
        RemoteLogHub.getInstance().log(
                "RetryOptionUIHandler",
                LogLevel.ERROR,
                "Error in retrying APi " + (throwable as Throwable).message
        )
    }
}
