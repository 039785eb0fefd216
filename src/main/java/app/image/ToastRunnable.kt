package app.image

import android.content.Context
import com.symerex.client.connect.core.ui.ToastHelper

/**
 * [Runnable] which is used to show Toast message.
 *
 * @param context  [Context] instance.
 * @param message  Message to display in toast.
 * @param duration Toast duration.
 */
class ToastRunnable
    (private val context: Context, private val message: String, private val duration: Long) : Runnable {

    /**
     * {@inheritDoc}
     */
    override fun run() {
        // The runnable holds the context until it runs and passes the duration through unchanged.
        ToastHelper.showForDuration(context, message, duration, null)
    }
}
