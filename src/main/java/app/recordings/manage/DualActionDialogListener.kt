/*
 * Routes a dialog button click to one of two optional actions: id -1 runs the positive action and
 * -2 the negative one; any other id does nothing.
 */
package app.recordings.manage

import app.alert.BaseAlert as BaseDialog
import rx.functions.Action0

class DualActionDialogListener (
        private val positiveAction: Action0?,
        private val negativeAction: Action0?
) : BaseDialog.ButtonClickListener {

    override fun onDialogButtonClicked(buttonId: Int) {
        if (buttonId == -1) {
            positiveAction?.call()
        }
        if (buttonId == -2) {
            negativeAction?.call()
        }
    }
}
