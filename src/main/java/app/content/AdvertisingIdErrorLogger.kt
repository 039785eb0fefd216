/*
 * Rx error callback that logs a failed advertising-ID lookup as an error to the remote log hub;
 * its argument must be a Throwable because it is cast to one.
 */
package app.content

import app.analytics.RemoteLogHub
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import rx.functions.Action1

object AdvertisingIdErrorLogger : Action1<Any?> {

    override fun call(throwable: Any?) {
        val errorMessage = "Exception while getting AdvertisingIdInfo - " + (throwable as Throwable)
        RemoteLogHub.getInstance().log(
            "AndroidAppInfo",
            LogLevel.ERROR,
            errorMessage
        )
    }

}
