/*
 * Dialog button listener that runs its callback only for the positive button; every other button
 * id is ignored.
 */
package app.recordings.manage

import android.content.DialogInterface
import app.alert.BaseAlert.ButtonClickListener
import rx.functions.Action0

class DialogButtonListener : ButtonClickListener {
    private val callback: Action0

    constructor(callback: Action0) {
        this.callback = callback
    }

    override fun onDialogButtonClicked(which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            callback.call()
        }
    }
}
