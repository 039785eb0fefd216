/*
 * Runs the supplied confirm action only when the positive dialog button is pressed; other buttons
 * do nothing.
 */
package app.recordings.manage

import android.content.DialogInterface
import app.alert.BaseAlert

class ConfirmDialogListener(private val onConfirm: () -> Unit) : BaseAlert.ButtonClickListener {
    override fun onDialogButtonClicked(whichButton: Int){
        if (whichButton == DialogInterface.BUTTON_POSITIVE){
            onConfirm()
        }
    }
}
