/*
 * Rx callback that copies the ad-tracking limit and advertising ID from an
 * AdvertisingIdClient.Info result into AppInfo; a result of any other type fails the cast.
 */
package app.content

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import rx.functions.Action1

class ProfileUpdater<T>(val appInfo: AppInfo) : Action1<Any?> {

    override fun call(result: Any?) {
        val advertisingInfo = result as AdvertisingIdClient.Info
        appInfo.limitAdTracking = advertisingInfo.isLimitAdTrackingEnabled
        appInfo.advertisingId = advertisingInfo.id
    }

}
