/*
 * Reads the activity's manifest meta-data to decide whether the app lifecycle should run for it.
 */
package app.session

import android.app.Activity
import android.content.pm.PackageManager

import com.symerex.client.connect.core.log.event.EventConstants

import app.analytics.RemoteLogHub
import app.content.DeviceInfo

class LifecycleSkipChecker(val deviceInfo: DeviceInfo) {
    fun isLifecycleEnabled(activity: Activity): Boolean {
        try {
            val ai = activity.packageManager.getActivityInfo(activity.componentName, PackageManager.GET_META_DATA)
            if (ai?.metaData != null) {
                // Returns false only when skipLifeCycle is set to true; a missing key reads as
                // false, so the lifecycle stays enabled.
                return !ai.metaData.getBoolean("skipLifeCycle")
            }
        } catch (e: PackageManager.NameNotFoundException) {
            RemoteLogHub.getInstance().log(LifecycleTags.TAG, EventConstants.LogLevel.DEBUG, "failed to get packagemanager for activity : {} with exception {}", activity, e)
        }

        // No meta-data or a failed lookup defaults to enabled.
        return true
    }
}
