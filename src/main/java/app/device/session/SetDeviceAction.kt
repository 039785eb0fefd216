/*
 * Rx action that stores the given device as the session's current device.
 */
package app.device.session

import com.symerex.client.rest.data.device.Device
import rx.functions.Action0

class SetDeviceAction(private val device: Device) : Action0 {
    override fun call() {
        SessionState.device = device
    }
}
