/*
 * Rx action that forgets the session's registered device when invoked.
 */
package app.device.session

import rx.functions.Action0

object ClearDeviceAction : Action0 {
    override fun call() {
        SessionState.device = null
    }
}
