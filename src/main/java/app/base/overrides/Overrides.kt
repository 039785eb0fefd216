package app.base.overrides

import app.settings.AppConfigOverrides
import com.quadro.tv.platform.R

/**
 * Developer overrides read at application start. Every value is null unless the override is set
 * (and overrides are not ignored, see [AppConfigOverrides.shouldIgnoreOverrides]).
 */
object Overrides {

    @JvmStatic
    fun getBoolean(keyId: Int): Boolean? = AppConfigOverrides.getBooleanOverride(keyId)

    object Debug {
        fun trackSchedulers(): Boolean? = AppConfigOverrides.getBooleanOverride(R.string.pref_config_track_schedulers)

        fun logSourceLocation(): Boolean? = AppConfigOverrides.getBooleanOverride(R.string.pref_config_log_source_location)

        fun verboseLogging(): Boolean? = AppConfigOverrides.LoggingOverrides.getDebugLog()

        // Tiny Dancer is the FPS overlay.
        fun showFps(): Boolean? = AppConfigOverrides.LoggingOverrides.getTinyDancer()
    }

    object Stetho {
        // The stored override is "disable Stetho"; without it Stetho stays off.
        fun isEnabled(): Boolean? = AppConfigOverrides.StethoOverrides.getStethoDisabled()?.not()
    }

    object InHome {
        fun isOverridden(): Boolean? = AppConfigOverrides.InHomeOverrides.getInHome()

        fun isInHome(): Boolean? = AppConfigOverrides.InHomeOverrides.getInHomeStartupState()

        fun getRefreshTimeoutInSeconds(): Int? = AppConfigOverrides.InHomeOverrides.getInHomeRefreshTimeoutSec()
    }
}
