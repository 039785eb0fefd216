/*
 * Adds an x-symerex-opmode header to every response: 0 while primaryDc is true and 1 while it is
 * false. The constructor reads a mode string and a period from config overrides once. The two
 * toggle modes start a timer whose DisasterToggleTask flips primaryDc on every period, so the
 * header changes over time without a new interceptor.
 */
package app.overrides.v1

import app.analytics.RemoteLogHub
import app.base.AppStrings
import app.settings.AppConfigOverrides
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import okhttp3.Interceptor
import okhttp3.Response
import java.util.Timer

class DisasterRecoveryInterceptor2 : Interceptor {

    /**
     * Read on each intercept call and flipped from the timer thread by DisasterToggleTask.
     */
    var primaryDc: Boolean = true

    private val periodMillis: Long

    init {
        // The override is in seconds. With none set, 60 gives 60000 ms, which is used both as the
        // first delay and as the repeat interval.
        periodMillis = 1000L * (AppConfigOverrides.getIntOverride(AppStrings.pref_disaster_toggle_period) ?: 60)
        val mode = AppConfigOverrides.getStringOverride(AppStrings.pref_disaster_mode)
        if (mode != null) {
            // Any mode string other than the four listed makes the constructor throw, so no
            // interceptor is built.
            when (mode) {
                "toggle_start_primary" -> {
                    primaryDc = true
                    Timer("Disaster DC Toggler").scheduleAtFixedRate(
                            DisasterToggleTask(this),
                            periodMillis,
                            periodMillis
                    )
                }
                "primary" -> primaryDc = true
                "toggle_start_secondary" -> {
                    primaryDc = false
                    Timer("Disaster DC Toggler").scheduleAtFixedRate(
                            DisasterToggleTask(this),
                            periodMillis,
                            periodMillis
                    )
                }
                "secondary" -> primaryDc = false
                else -> throw IllegalArgumentException("Unknown type of mode!")
            }
        } else {
            primaryDc = true
        }

        RemoteLogHub.getInstance().log(
                "MockDisasterRecoveryInterceptor",
                LogLevel.DEBUG,
                "Overrides initialized. Mode: $mode"
        )
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())

        val opmode = if (primaryDc) 0 else 1
        val newResponse = response.newBuilder().let { responseBuilder ->
            responseBuilder.removeHeader("x-symerex-opmode")
            responseBuilder.addHeader("x-symerex-opmode", opmode.toString())

            responseBuilder.build()
        }

        return newResponse
    }
}
