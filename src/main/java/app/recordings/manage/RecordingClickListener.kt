/*
 * Handles a click on a bound recording button: it disables the button while recordContent runs,
 * then re-enables it, rebinds on success when refreshOnSuccess is set, and forwards the result to
 * the callback.
 */
package app.recordings.manage

import android.view.View
import android.widget.Button
import com.symerex.client.connect.core.datasources.ContentData

internal class RecordingClickListener(
    val owner: RecordingButtonBinder,
    val button: Button,
    val data: ContentData,
    val refreshOnSuccess: Boolean,
    val index: Int,
    val callback: BoolIntListener?
) : View.OnClickListener {
    override fun onClick(view: View) {
        button.isClickable = false
        owner.recordingActionHandler.recordContent(data, object: BoolIntListener{
            override fun onChanged(success: Boolean, status: Int) {
                button.isClickable = true
                if (success && refreshOnSuccess) {
                    // The rebind uses the default refreshOnSuccess of true, so later clicks always
                    // refresh.
                    owner.bindWithOptions(button, data, index, callback)
                }
                callback?.onChanged(success, status)
            }
        })
    }
}
