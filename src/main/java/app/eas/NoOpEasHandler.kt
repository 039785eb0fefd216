package app.eas

import com.symerex.client.connect.core.eas.rest.Alert
import com.symerex.client.connect.core.eas.rest.EAS
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import app.eas.poll.EasAlertPoller
import rx.Completable

/**
 * This is a no-op implementation of EasAlertPoller.
 */
internal class NoOpEasHandler(easAPI: EAS, ccm: ClientConfig, profileManager: ProfileManager) : EasAlertPoller(easAPI, ccm, profileManager) {

    /**
     * Completes at once, so no alert is ever shown.
     */
    override fun buildAlertObservable(alert: Alert, fipsCode: String): Completable {
        return Completable.complete()
    }

    /**
     * Completes at once, so polling starts without delay; the alerts it gets are dropped above.
     */
    override fun createRxV1DelayObservable(): Completable {
        return Completable.complete()
    }
}
