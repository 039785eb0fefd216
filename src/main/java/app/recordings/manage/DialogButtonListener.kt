package app.recordings.manage

import android.content.DialogInterface
import app.alert.BaseAlert.ButtonClickListener
import c0.e0.a

class DialogButtonListener : ButtonClickListener {
    private val callback: a

    constructor(callback: a) {
        this.callback = callback
    }

    /**
     * Only the positive button runs the callback. Other buttons do nothing.
     */
    override fun onDialogButtonClicked(which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            callback.call()
        }
    }
}
