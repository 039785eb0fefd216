/*
 * Process-wide state for the single alert dialog: the dialog itself, whether one is showing, the
 * persistent-alert listeners to unregister later, and whether a dismissal should reach the alert's
 * dismiss listener.
 */
package app.alert

import android.app.AlertDialog
import app.base.DialogResources
import app.session.LifecycleListener
import com.symerex.client.connect.core.util.NetworkManager.NetworkListener

object AlertState {
    var dialog: AlertDialog? = null
    var showing = false
    var foregroundListener: LifecycleListener? = null
    var networkListener: NetworkListener? = null
    var dismissEnabled = true
    val dialogTheme = DialogResources.FlavoredDialogTheme
}
