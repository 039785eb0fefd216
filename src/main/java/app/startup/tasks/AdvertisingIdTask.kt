/*
 * A startup task that stores the advertising ID and the limit-ad-tracking flag on the app's
 * platform-services object, which it casts to AppInfo. On Fire TV both values are read at once
 * from secure settings. On other devices a ContextCallable runs on an io thread, and its result
 * goes to a ProfileUpdater on the main thread. The task reports completion as soon as that work
 * has been dispatched.
 */
package app.startup.tasks

import android.content.Context
import android.provider.Settings
import app.analytics.RemoteLogHub
import app.content.AdvertisingIdErrorLogger
import app.content.AppInfo
import app.content.ContextCallable
import app.content.ProfileUpdater
import app.task.sequence.ContextTask
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.util.DeviceType
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AdvertisingIdTask(context: Context) : ContextTask(context) {
    /**
     * Returning false means TaskRunner never skips this task.
     */
    override fun isCompleted(): Boolean
        = false

    override fun execute() {
        // Collect Advertising ID
        val androidAppInfo = AppManager.platformServices as AppInfo
        if (DeviceType.FIRE_TV === AppManager.getDeviceType()) {
            try {
                val cr = androidAppInfo.context.contentResolver
                androidAppInfo.limitAdTracking = Settings.Secure.getInt(cr, "limit_ad_tracking") != 0
                androidAppInfo.advertisingId = Settings.Secure.getString(cr, "advertising_id")
            } catch (ex: Settings.SettingNotFoundException) {
                val errorMsg = "Exception while getting AdvertisingIdInfo - " + ex.message
                RemoteLogHub.getInstance()
                    .log("AndroidAppInfo", LogLevel.ERROR, errorMsg)
            }
        } else {
            Observable.fromCallable(
                ContextCallable<Any>(androidAppInfo)
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ProfileUpdater<Any>(androidAppInfo), AdvertisingIdErrorLogger::call
                )
        }
        // This runs before the asynchronous lookup finishes, so later tasks cannot rely on the ID
        // being set.
        taskComplete()
    }
}
