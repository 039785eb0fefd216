/*
 * Classifies the device once, at construction, as one of four DeviceType values, then derives
 * display strings, the model name and the user agent from that type and from Build and system
 * properties. The type does not update if the UI mode changes later, and subclasses may override
 * each open getter.
 */
package app.content

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import app.base.AppStrings
import app.base.BoolResources
import com.symerex.client.connect.core.util.BuildKonfig
import com.symerex.client.connect.core.util.DeviceType
import java.util.Locale

/**
 * Device information: type (mobile, tablet or TV), model name and user agent.
 */
open class DeviceInfo(@JvmField val context: Context) {

    @JvmField val deviceType: DeviceType

    init {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        // TV UI mode takes precedence over the tablet resource flag.
        deviceType = if (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
            val modelName = Build.MODEL
            // FIRE_TV needs both the "AFT" model marker and a case-insensitive manufacturer match;
            // any other TV is ANDROID_TV.
            if (modelName.contains("AFT") && Build.MANUFACTURER.equals("Amazon", ignoreCase = true)) {
                DeviceType.FIRE_TV
            } else {
                DeviceType.ANDROID_TV
            }
        } else {
            if (context.resources.getBoolean(BoolResources.is_tablet)) {
                DeviceType.TABLET
            } else {
                DeviceType.MOBILE
            }
        }
    }

    open fun getDeviceTypeName(): String {
        return context.getString(if (isTv()) {
            AppStrings.device_type_tv
        } else {
            AppStrings.device_type
        })
    }

    open fun getDeviceMediaTypeName(): String {
        return context.getString(if (isTv()) {
            AppStrings.device_type_tv_media
        } else {
            AppStrings.device_type
        })
    }

    open fun getModelName(): String {
        return Build.MODEL.lowercase(Locale.getDefault())
    }

    open fun getUserAgent(): String {
        // If http.agent is unset, string concatenation inserts the text "null".
        return System.getProperty("http.agent") + " User/" + BuildKonfig.getBuildUser()
    }

    open fun isTv(): Boolean =
        deviceType == DeviceType.ANDROID_TV || deviceType == DeviceType.FIRE_TV

}
