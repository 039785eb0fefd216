/*
 * Builds and shows one alert dialog at a time from a BaseAlert description, keeping the visible
 * dialog and its flags in the shared AlertState object. showAlert sends calls without an activity
 * to AlertQueue and moves to the main thread. It holds a showOnCreate alert in pendingAlerts while
 * another dialog is up; otherwise it builds the dialog and attaches the button, cancel, show and
 * dismiss listeners. Persistent alerts register foreground and network listeners that close the
 * dialog through dismissAlert. The dismiss listener then releases those listeners and passes on
 * the next pending alert.
 */
package app.alert

import android.app.Activity
import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import app.analytics.RemoteLogHub
import app.base.ColorRes
import app.content.AppUtils
import app.content.dictionary.Dictionary
import app.session.LifecycleListener
import app.track.model.StringUtils
import app.util.appendTwo
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.core.util.LimitedQueue
import com.symerex.client.connect.core.util.NetworkManager
import java.util.Queue

class AlertManager : AlertHost {
    /**
     * Bound to the main looper and used to re-run showAlert on the UI thread when it is called
     * from another thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds showOnCreate alerts that arrive while a dialog is up; AlertDismissListener takes them
     * out one at a time.
     */
    val pendingAlerts: Queue<BaseAlert> = LimitedQueue(1)
    fun showAlert(config: BaseAlert, activityContext: Activity?) {
        // Without an activity, the alert is queued, unless a dialog is already up and the alert is
        // not showOnCreate; in that case it is dropped and its action listener runs at once.
        if (activityContext == null) {
            if (AlertState.showing && !config.showOnCreate) {
                if (config.actionListener != null) {
                    config.actionListener.onAction()
                }
                RemoteLogHub.getInstance().log("Alert", EventConstants.LogLevel.DEBUG, "Dialog already showing, ignoring new alert: $config")
            } else {
                AlertQueue.instance.enqueue(config)
            }
            return
        }
        // Dialogs must be built and shown on the UI thread, so the same arguments are posted there
        // and this call returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { showAlert(config, activityContext) }
            return
        }
        // Checked before the main branch so that a showOnCreate alert waits instead of being
        // dropped by the else branch below.
        if (!activityContext.isDestroyed && AlertState.showing && config.showOnCreate) {
            pendingAlerts.add(config)
            RemoteLogHub.getInstance().log("Alert", EventConstants.LogLevel.DEBUG, "Dialog is already shown, queuing new dialog: $this")
            return
        }
        // showing is set before the dialog is built, so any later call made before dismissal takes
        // the pending or ignore path. dismissEnabled is reset because dismissAlert leaves it
        // false.
        if (!activityContext.isDestroyed && !AlertState.showing) {
            AlertState.showing = true
            AlertState.dismissEnabled = true
            var messageText: String? = config.message
            // A message resource id other than -1 takes precedence over the literal message.
            if (config.messageId != -1) {
                messageText = Dictionary.getInstance().getString(config.messageId)
            }
            // Example: message "Offline" with extraText "Retry later" gives "Offline\nRetry
            // later"; the extra text is dropped when the message is empty.
            if (StringUtils.isNotEmpty(messageText) && StringUtils.isNotEmpty(config.extraText)) {
                messageText = messageText + "\n" + config.extraText
            }
            if (StringUtils.isNotEmpty(messageText) && AppManager.isTvDevice()) {
                messageText += "\n"
            }
            val builder = AlertDialog.Builder(activityContext, AlertState.dialogTheme)
                    .setTitle(if (config.titleId != -1) Dictionary.getInstance().getString(config.titleId) else config.title)
                    .setMessage(messageText)
            // A ready-made view takes precedence; otherwise a layoutId other than -1 is inflated
            // with no parent.
            var customView = config.customView
            if (customView == null && config.layoutId != -1) {
                customView = LayoutInflater.from(activityContext).inflate(config.layoutId, null)
            }
            if (customView != null) {
                builder.setView(customView)
            }
            // One listener instance serves all three buttons, and each button is added only when
            // its text id is not -1.
            val listener = AlertButtonListener(this, config.buttonListener)
            val data = Dictionary.getInstance()
            if (config.positiveButtonTextId != -1) {
                builder.setPositiveButton(data.getString(config.positiveButtonTextId), listener)
            }
            if (config.neutralButtonTextId != -1) {
                builder.setNeutralButton(data.getString(config.neutralButtonTextId), listener)
            }
            if (config.negativeButtonTextId != -1) {
                builder.setNegativeButton(data.getString(config.negativeButtonTextId), listener)
            }
            // Persistent alerts close when the app returns to the foreground or the network
            // reconnects. Both listeners are stored in AlertState so that releaseListeners can
            // unregister them.
            if (config.persistent) {
                val fL = DialogForegroundListener(this)
                AlertState.foregroundListener = fL
                AppManager.lifecycleNotifier.addListener(fL)
                val nL = NetworkConnectListener(this)
                AlertState.networkListener = nL
                NetworkManager.getInstance().networkListeners.add(nL)
            }
            // Transparent alerts are dismissed when the app goes to the background; this listener
            // removes itself at that point and is not tracked in AlertState.
            if (config.transparent) {
                AppManager.lifecycleNotifier.addListener(object : LifecycleListener {
                    override fun onForeground(firstTime: Boolean, freshLaunch: Boolean) {

                    }

                    override fun onBackground(finishing: Boolean) {
                        dismissAlert(this@AlertManager)
                        AppManager.lifecycleNotifier.removeListener(this)
                    }
                })
            }
            builder.setOnDismissListener(AlertDismissListener(this, config, activityContext))
            val alert = builder.create()
            AlertState.dialog = alert
            // Fatal alerts are never cancelable, and cancelling by touching outside also requires
            // closeOnButton.
            val cancelable = !config.fatal && config.cancelable
            alert.setCancelable(cancelable)
            alert.setCanceledOnTouchOutside(cancelable && config.closeOnButton)
            // The cancel listener is attached whenever cancelable is set, even if fatal has made
            // the dialog non-cancelable.
            if (config.cancelable) {
                alert.setOnCancelListener(AlertCancelListener(config))
            }
            alert.setOnShowListener(AlertShowListener(this, activityContext, alert, config))
            // If the activity was destroyed while the dialog was being built, the flags are reset
            // so that the next alert is not blocked.
            if (!activityContext.isDestroyed) {
                AlertState.dialog?.show()
                // Except on Fire TV, the title resolved from titleId (also written back into
                // config.title) and the literal message are joined and announced.
                if (AppManager.instance.getAccessibilityHelper().isEnabled() && AppManager.getDeviceType() !== DeviceType.FIRE_TV) {
                    config.title = config.resolveText(config.title, config.titleId)
                    var text = ""
                    if (StringUtils.isNotEmpty(config.title)) {
                        text = appendTwo(StringBuilder(), config.title, "")
                    }
                    if (StringUtils.isNotEmpty(config.message)) {
                        text += config.message
                    }
                    AppManager.instance.getAccessibilityHelper().announce(text)
                }
            } else {
                AlertState.showing = false
                AlertState.dialog = null
            }
        } else {
            // Reached when a dialog is already showing or the activity is destroyed: the alert is
            // dropped and its action listener runs instead.
            if (config.actionListener != null) {
                config.actionListener.onAction()
            }
            RemoteLogHub.getInstance().log("Alert", EventConstants.LogLevel.DEBUG, "Dialog is already shown, ignoring new dialog: $this")
        }
    }

    /**
     * Unregisters the persistent-alert listeners recorded in AlertState and clears both fields;
     * with none registered, it only clears them.
     */
    fun releaseListeners() {
        if (AlertState.foregroundListener != null) {
            AppManager.lifecycleNotifier.removeListener(AlertState.foregroundListener!!)
        }
        AlertState.foregroundListener = null
        if (AlertState.networkListener != null) {
            NetworkManager.getInstance().networkListeners.remove(AlertState.networkListener)
        }
        AlertState.networkListener = null
    }

    companion object {
        /**
         * Global observers that AlertShowListener notifies each time a dialog is shown; all
         * AlertManager instances share this list.
         */
        val listeners: MutableList<AlertShownListener> = ArrayList()
        @JvmStatic
        fun addListener(listener: AlertShownListener) {
            listeners.add(listener)
        }

        @JvmStatic
        fun removeListener(listener: AlertShownListener?) {
            if (listener != null) {
                listeners.remove(listener)
            }
        }

        /**
         * Closes the current dialog for an external reason. dismissEnabled is cleared first, so
         * AlertDismissListener skips the alert's dismiss listener and the close-app broadcast.
         * Returns null when no dialog is stored.
         */
        fun dismissAlert(owner: AlertManager): Unit? {
            if (AlertState.dialog != null && AlertState.dialog!!.isShowing) {
            }
            AlertState.dismissEnabled = false
            owner.releaseListeners()
            return AlertState.dialog?.dismiss()
        }

        /**
         * Looks up a view by name in the android package inside the current dialog and paints its
         * background with the highlight color. Does nothing when there is no dialog or the view is
         * not found.
         */
        fun highlightView(owner: AlertManager, activity: Activity, identifier: String) {
            val resource = activity.resources.getIdentifier(identifier, "", "android")
            val view = if (AlertState.dialog != null) AlertState.dialog!!.findViewById<View>(resource) else null
            view?.setBackgroundColor(AppUtils.getColorCompat(activity, ColorRes.highlight))
        }
    }
}
