/*
 * Passes each response through unchanged, but when it carries the x-symerex-opmode header it logs
 * the value and pushes it as an integer into the monitor's profileChanges stream.
 */
package app.overrides.v1

import app.analytics.RemoteLogHub
import app.recovery.RecoveryPlayMonitor
import com.symerex.client.connect.core.log.event.EventConstants
import okhttp3.Interceptor
import okhttp3.Response

class DisasterRecoveryInterceptor(val disasterRecoveryManager: RecoveryPlayMonitor) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val flagHeaderValue = response.headers()["x-symerex-opmode"]
        if (flagHeaderValue != null) {
            RemoteLogHub.getInstance().log("DisasterRecoveryInterceptor", EventConstants.LogLevel.DEBUG, "Header value for disaster recovery $flagHeaderValue")
            // A header such as "2" becomes 2, and a non-numeric value throws NumberFormatException
            // out of intercept.
            val flagValue = flagHeaderValue.toInt()
            disasterRecoveryManager.profileChanges.onNext(flagValue)
        }
        return response
    }
}
