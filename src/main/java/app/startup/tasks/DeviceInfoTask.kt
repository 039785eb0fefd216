package app.startup.tasks

import android.app.Activity
import android.os.Build
import android.util.DisplayMetrics
import app.analytics.RemoteLogHub
import app.content.DeviceInfo
import app.task.sequence.ContextTask
import java.util.TimeZone

/**
 * Records the device in the remote-log event context: type, manufacturer, screen size (read from
 * the activity's display), time zone and OS version. The language is set by DictionaryLoadTask.
 */
class DeviceInfoTask(private val activity: Activity,
                     private val deviceInfo: DeviceInfo) : ContextTask(activity) {

    override fun isCompleted(): Boolean = false

    override fun execute() {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        val info = RemoteLogHub.getInstance().eventContext.deviceInfo
        info.DeviceType = deviceInfo.getDeviceTypeName()
        info.DeviceMfg = Build.MANUFACTURER
        info.DeviceScreenSize = "${metrics.widthPixels}x${metrics.heightPixels}"
        info.DeviceTimeZone = TimeZone.getDefault().id
        info.DeviceOS = "Android " + Build.VERSION.RELEASE
        taskComplete()
    }
}
