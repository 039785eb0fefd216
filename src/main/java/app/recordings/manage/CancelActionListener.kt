/*
 * Runs the optional cancel action when the dialog is cancelled; with a null action, cancelling
 * does nothing here.
 */
package app.recordings.manage

import android.content.DialogInterface
import rx.functions.Action0

class CancelActionListener (val cancelAction: Action0?) : DialogInterface.OnCancelListener {

    override fun onCancel(di: DialogInterface?) {
        this.cancelAction?.call()
    }
}
