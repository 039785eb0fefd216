/*
 * Reports the app's version name and locale strings from the Android context, and holds the
 * advertising ID and ad-tracking flag that ProfileUpdater fills in.
 */
package app.content

import android.content.Context
import android.content.pm.PackageManager
import java.util.Locale

/**
 * Application version, locale and advertising info.
 */
open class AppInfo(val context: Context) : ParamsBase, AppInfoProvider {

    var advertisingId = ""
    var limitAdTracking = false

    override fun getAppVersion(): String {
        // Returns the trimmed version name, or an empty string when the package is not found.
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            return packageInfo.versionName.trim()
        } catch (_: PackageManager.NameNotFoundException) {
            ""
        }
    }

    override fun getLanguageCountry(): String {
        val locale = locale
        // An English US locale yields "en-US"; a locale with no country yields "en-".
        return locale.language + "-" + locale.country
    }

    override fun getLocaleString(): String {
        return locale.toString().lowercase(Locale.getDefault())
    }

    val locale: Locale
        get() {
            val config = context.resources.configuration
            val locale = config.locale
            return locale
        }

}
