/*
 * Timer task that inverts the interceptor's primaryDc on each run and logs the new value, so later
 * responses carry the other opmode.
 */
package app.overrides.v1

import app.analytics.RemoteLogHub
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import java.util.TimerTask

class DisasterToggleTask(
        private val toggler: DisasterRecoveryInterceptor2
) : TimerTask() {

    override fun run() {
        toggler.primaryDc = !toggler.primaryDc
        RemoteLogHub.getInstance().log(
                "MockDisasterRecoveryInterceptor",
                LogLevel.DEBUG,
                "Pointing to primary DC: ${toggler.primaryDc}"
        )
    }
}
