/*
 * Alert action listener that, when its action fires, runs the sequence of the DeviceRegistration
 * it holds.
 */
package app.startup.tasks

import app.alert.BaseAlert
import com.symerex.client.connect.core.sequencer.tasks.DeviceRegistration

class DeviceRegistrationTask(private val registration: DeviceRegistration) : BaseAlert.ActionListener {

    override fun onAction() {
        DeviceRegistration.runSequenceType(registration)
    }
}
