/*
 * Handles a click on any of the dialog's buttons. It dismisses the dialog and clears the shared
 * showing flag and dialog reference in AlertState. It then reports which button was pressed to the
 * alert's button listener, if one is set.
 */
package app.alert

import android.content.DialogInterface

class AlertButtonListener(private val owner: AlertManager,
                          private val callback: BaseAlert.ButtonClickListener?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        AlertState.showing = false
        AlertState.dialog = null
        if (callback != null) {
            // Only the three standard button codes pass through unchanged; any other value is
            // reported as the positive button.
            val code = when (which) {
                DialogInterface.BUTTON_POSITIVE -> DialogInterface.BUTTON_POSITIVE
                DialogInterface.BUTTON_NEGATIVE -> DialogInterface.BUTTON_NEGATIVE
                DialogInterface.BUTTON_NEUTRAL -> DialogInterface.BUTTON_NEUTRAL
                else -> DialogInterface.BUTTON_POSITIVE
            }
            callback.onDialogButtonClicked(code)
        }
    }
}
