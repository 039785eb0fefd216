package app.startup.tasks

import android.content.DialogInterface
import app.client.shared.connect.core.startup.tasks.GooglePlayTask

/**
 * OnDismissListener that reports an error when the Google Play Services error
 * is not user resolvable
 */
class GooglePlayDismissListener(private val owner: GooglePlayTask,
                                private val errorCode: Int,
                                private val callback: rx.Subscriber<*>) : DialogInterface.OnDismissListener {

    override fun onDismiss(di: DialogInterface) {
        // Dismissing the dialog for a user-resolvable code reports nothing. Only an unresolvable
        // code reaches the callback.
        if (!owner.apiAvailability.isUserResolvableError(errorCode)) {
            val error = Exception("This device does not support the appropriate Google Play Service.")
            callback.onError(error)
        }
    }
}
