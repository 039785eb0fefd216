/*
 * Whenever the dialog is dismissed, calls the owner's errorSubject if it is non-null.
 */
package app.recordings.manage

import android.content.DialogInterface

class DialogDismissListener(private val owner: RecordingActionPresenter) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        owner.errorSubject?.call()
    }
}
