/*
 * Decides whether log4j output is forwarded to the remote appender, and maintains the global
 * fields attached to remote logs. The stored config is loaded from shared preferences at init.
 * updateLoggingState then refreshes the global fields and resolves the partner id. It enables
 * logging on override, on a partner-id whitelist match, or when the device's hashed id falls
 * within the configured distribution percentage; otherwise it detaches the appender. Each decision
 * is persisted under remote_logging_enabled.
 */
package com.symerex.client.connect.core.log.remotelogging

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import app.base.AppServices
import app.analytics.RemoteLogAppender
import app.analytics.RemoteLogHub
import app.analytics.ShutdownAction
import app.content.AppUtils
import app.content.Preferences as SharedPrefsManager
import app.di.AppComponent
import app.track.model.StringUtils
import app.vid.settings.VidInfoManager
import org.apache.log4j.Category
import org.apache.log4j.Logger
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.RemoteLoggerAppender
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.data.remotelogging.RemoteLoggingConfigData
import java.math.BigInteger
import java.util.concurrent.locks.ReentrantLock
import rx.schedulers.Schedulers

object RemoteLoggingManager {
    /**
     * Null when no config is stored; shouldLog then uses the info level.
     */
    @JvmField var remoteLoggingConfig: RemoteLoggingConfigData.RemoteLoggingConfig? = null

    // statically defined default behavior for partner id resolution
    private val defaultPartnerIdReader: (Context) -> String? = {
        (AppManager.component as AppComponent.RestClientComponent).authController.partnerId
    }


    // dynamically defines behavior for partner id resolution
    private var partnerIdReader: (Context) -> String? = defaultPartnerIdReader
    @JvmField val lock: ReentrantLock
    /**
     * Seeded at init with device and OS details; updateLoggingState adds or overwrites app
     * version, partner, vid, device and user entries.
     */
    @JvmField val globalFields: MutableMap<String, Any?>

    init {
        val prefsManager = SharedPrefsManager.getInstance()
        val configJson = prefsManager.preferences.getString("remote_logging_config", "")
        remoteLoggingConfig =
            prefsManager.gson.fromJson(configJson, RemoteLoggingConfigData.RemoteLoggingConfig::class.java)
        if (remoteLoggingConfig != null) {
            Log.d("RemoteLogging", "loaded remote log config from shared prefs")
        }
        lock = ReentrantLock()
        globalFields = mutableMapOf<String, Any?>(
            "device_model" to AppUtils.getDeviceModel(),
            "platform" to "android",
            "android_version_code" to Build.VERSION.SDK_INT.toString(),
            "os_version" to Build.VERSION.RELEASE
        )
    }

    /**
     * Compares enum ordinals: a level logs when its ordinal is at or above the configured one.
     * Example: configured ordinal 2 lets ordinals 2 and up through and blocks 0 and 1.
     */
    fun RemoteLoggingConfigData.LogLevel.shouldLog(): Boolean {
        return (remoteLoggingConfig?.log_level ?: RemoteLoggingConfigData.LogLevel.info).ordinal <= ordinal
    }

    fun enableRemoteLogging(context: Context) {
        RemoteLogHub.getInstance().log(
            "RemoteLogging",
            EventConstants.LogLevel.DEBUG,
            "Enabling remote logging"
        )
        // Attaching only when absent keeps repeated calls from adding duplicate appenders.
        if (!RemoteLogAppender().isRemoteLoggerAttached()) {
            Logger.getRootLogger().addAppender(RemoteLoggerAppender(context))
        }
        // commit writes synchronously, so the flag is stored before this returns.
        SharedPrefsManager.getInstance().editor.putBoolean("remote_logging_enabled", true).commit()
    }

    /**
     * Prefers the live reader (by default the auth controller's partner id, ignoring the context),
     * falls back to the cached preference, and writes the result back so the last known id
     * survives.
     */
    fun resolvePartnerId(context: Context): String? {
        var partnerId: String? = partnerIdReader.invoke(context)

        if (partnerId == null) {
            partnerId =
                SharedPrefsManager.getInstance().preferences.getString("remote_logging_partner_id", null)
        }

        // With a null id this removes the key, since SharedPreferences treats a null string as
        // removal.
        SharedPrefsManager.getInstance().editor.putString("remote_logging_partner_id", partnerId).commit()

        return partnerId

    }

    fun updateLoggingState(context: Context, deviceType: String, overrideEnable: Boolean = false) {
        val deviceId = StringUtils.getAndroidId(context)
        val partnerId: String? = resolvePartnerId(context)

        globalFields["device_type"] = deviceType

        val packageName: String = context.getPackageName()
        try {
            // A null PackageManager returns from updateLoggingState entirely, skipping the
            // partner, vid and user fields and the enable decision.
            val pm: PackageManager = context.getPackageManager() ?: return
            val pi: PackageInfo = pm.getPackageInfo(packageName, 0)

            val version: String = pi.versionCode.toString()
            val appName: String? = pi.versionName
            globalFields["appversion_name"] = appName
            globalFields["appversion_code"] = version
        } catch (e1: PackageManager.NameNotFoundException) {
            RemoteLogHub.getInstance().log(
                "RemoteLogging",
                EventConstants.LogLevel.ERROR, "Could not get package info: {}", e1
            )
        }

        // Removing the key keeps a previous partner id from staying in the fields.
        if (partnerId != null) {
            globalFields["partner_id"] = partnerId
        } else {
            globalFields.remove("partner_id")
        }

        val vidManager: VidInfoManager = VidInfoManager.getInstance()
        // Format carrier-product-version.
        val vidInfo: String =
            "${vidManager.getCarrier()}-${vidManager.getProduct()}-${vidManager.getVersion()}"
        globalFields["vid"] = vidInfo

        globalFields["device_id"] = StringUtils.getAndroidId(context)
        globalFields["user"] = SharedPrefsManager.getInstance().loggedInUserId
        val parnerId: String = "partner id = " + partnerId
        RemoteLogHub.getInstance().log("RemoteLogging", EventConstants.LogLevel.DEBUG, parnerId)


        val clientConfig: ClientConfig = AppServices.getClientConfig()
        // An empty client config gives 0.0, so only override or whitelist can enable logging.
        val remoteLogDeviceFactor: Double =
            if (!clientConfig.configValues.isEmpty()) clientConfig.getDouble(
                "remote_logging_distribution_pct"
            ) else 0.0

        // Assigned on every branch of the non-override path before it is read.
        var willEnable: Boolean
        // Override enables without checking whitelist or distribution.
        if (overrideEnable) {
            enableRemoteLogging(context)
        } else {
            val remoteLoggingConfig: RemoteLoggingConfigData.RemoteLoggingConfig? =
                RemoteLoggingManager.remoteLoggingConfig

            //check if device is whitelisted, enable logging if so
            if (partnerId != null && StringUtils.isNotEmpty(remoteLoggingConfig?.partner_id)
                && (remoteLoggingConfig?.partner_id == partnerId)
            ) {
                RemoteLogHub.getInstance().log(
                    "RemoteLogging",
                    EventConstants.LogLevel.DEBUG, "Device/User is whitelisted for remote logging"
                )
                willEnable = true
            } else {
                // A factor of 1.0 or more enables every device; otherwise the hex Android id is
                // hashed into a bucket from 0 to 9999 and compared with factor × 10000. Example:
                // factor 0.25 enables buckets below 2500, about a quarter of devices.
                try {
                    // the device id is only parsed when the distribution is partial
                    willEnable = (remoteLogDeviceFactor >= 1.0) ||
                            ((remoteLogDeviceFactor > 0.0) &&
                                    (Math.abs(BigInteger(deviceId, 16).hashCode()) % 10000 < remoteLogDeviceFactor * 10000.0))
                    var message: String? = "Device "
                    message += if (willEnable) "falls" else "does not fall"
                    message += " within distribution range for remote logging"
                    RemoteLogHub.getInstance().log(
                        "RemoteLogging",
                        EventConstants.LogLevel.DEBUG, message
                    )
                } catch (ex: NumberFormatException) {
                    var message: String? = "Exception converting device id to number: "
                    message += ex
                    RemoteLogHub.getInstance().log(
                        "RemoteLogging",
                        EventConstants.LogLevel.ERROR, message
                    )
                    // An id that is not valid hex disables logging instead of failing the update.
                    willEnable = false
                }
            }

            if (willEnable) {
                enableRemoteLogging(context)
            } else {
                RemoteLogHub.getInstance().log(
                    "RemoteLogging",
                    EventConstants.LogLevel.DEBUG, "Disabling remote logging"
                )
                // Removal goes by the name RemoteLoggerAppender.tag rather than by instance.
                val appender: RemoteLogAppender = RemoteLogAppender()
                if (appender.isRemoteLoggerAttached()) {
                    val rootLogger: Category = Logger.getRootLogger()
                    if (appender.isRemoteLoggerAttached()) {
                        rootLogger.removeAppender(RemoteLoggerAppender.tag)
                    }
                    rx.Completable.fromAction(ShutdownAction(appender)).subscribeOn(Schedulers.io())
                }
                // The disabled state is persisted even when no appender was attached.
                SharedPrefsManager.getInstance().editor.putBoolean("remote_logging_enabled", false).commit()
            }
        }
    }
}
