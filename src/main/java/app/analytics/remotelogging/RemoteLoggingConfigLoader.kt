/*
 * Builds a Completable that fetches the remote logging config on the io scheduler and passes each
 * result to RemoteLoggingConfigHandler. LoggingLockAction.LOCKER runs before the request and
 * UNLOCKER after it ends.
 */
package app.analytics.remotelogging

import android.content.Context
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager
import com.symerex.client.rest.CoreAPI
import rx.Completable
import rx.functions.Func0
import rx.schedulers.Schedulers
import unnamed.LoggingLockAction

class RemoteLoggingConfigLoader(val context: Context, val api: CoreAPI, val appId: String, val platform: String, val appVersion: String, val deviceId: String, val country: String) : Func0<Completable> {

    override fun call(): Completable {
        // A non-empty partner id selects the partner endpoint; a null or empty one uses the plain
        // endpoint.
        val partnerId = RemoteLoggingManager.resolvePartnerId(context)
        val observable = Completable.fromAction(LoggingLockAction.LOCKER)
            .andThen(
                if (!partnerId.isNullOrEmpty()) {
                    api.getRemoteLoggingConfigWithPartnerId(appId, platform, appVersion, deviceId, country, partnerId)
                } else {
                    api.getRemoteLoggingConfig(appId, platform, appVersion, deviceId, country)
                }
            ).doOnNext(RemoteLoggingConfigHandler)
        // doOnTerminate runs UNLOCKER whether the fetch completes or fails.
        return Completable.fromObservable(observable).doOnTerminate(LoggingLockAction.UNLOCKER).subscribeOn(Schedulers.io())
    }
}
