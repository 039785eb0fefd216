/*
 * Runs the optional action only when the clicked button id is -1; every other button is ignored.
 */
package app.recordings.manage

import app.alert.BaseAlert as BaseDialog
import rx.functions.Action0

class PositiveActionListener (val action: Action0?) : BaseDialog.ButtonClickListener {

    override fun onDialogButtonClicked(buttonId: Int) {
        if (buttonId == -1) {
            this.action?.call()
        }
    }
}
