/*
 * Passes a dialog cancel on to the alert's own cancel listener when one is set.
 */
package app.alert

import android.content.DialogInterface

class AlertCancelListener(private val config: BaseAlert) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        if (config.cancelListener != null) {
            config.cancelListener.onCancel(dialog)
        }
    }
}
