/*
 * Shows toasts while the app is in the foreground, appending an optional built error code to each
 * message. showToast decides whether to reuse the last toast or make a new one by comparing the
 * formatted message with lastMessage, and records both for the next call. showForDuration keeps a
 * toast up past the platform lengths by re-showing it through ToastCountdown every three seconds
 * until the requested time ends, then cancels it.
 */
package com.symerex.client.connect.core.ui

import android.content.Context
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import app.error.code.ErrorCodeBuilder
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.util.DeviceType

object ToastHelper {

    private val mainHandler = Handler(Looper.getMainLooper())
    val handler: Handler get() = mainHandler

    private var lastMessage = ""

    @JvmField var lastToast: Toast? = null

    enum class Duration {
        SHORT, LONG
    }


    @JvmStatic
    @JvmOverloads
    fun showToast(context: Context, msg: String, duration: Duration = Duration.SHORT, reuse: Boolean = false, errorBuilder: ErrorCodeBuilder? = null): Toast {
        // With no previous toast a new one is made. When the message repeats, the old toast is
        // returned, and its text is reset only on API 26 and later. A different message reuses the
        // old toast only when reuse is true.
        val toast = lastToast?.let { toast ->
            val newMessage = formatMessage(msg, errorBuilder)
            if (lastMessage == newMessage) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    toast.apply { setText(formatMessage(msg, errorBuilder)) }
                } else toast
            } else {
                if (reuse) toast.apply { setText(formatMessage(msg, errorBuilder)) }
                else makeToast(context, msg, errorBuilder, duration)
            }
        } ?: makeToast(context, msg, errorBuilder, duration)

        // Nothing is shown or recorded when the app is not in the foreground or the chosen toast
        // is already visible, so a repeated message is not shown again while its toast is on
        // screen.
        if (AppManager.getAppLifecycle().state == AppLifecycle.State.FOREGROUND && !toast.view.isShown) {
            formatMessage(msg, errorBuilder).let { formattedMessage ->
                if (lastMessage != formattedMessage) {
                    lastMessage = formattedMessage
                }
            }
            lastToast = toast
            // With accessibility active on a Fire TV device, the show is delayed 2000 ms through
            // the main handler.
            if (AppManager.getModels().homeCache.isAccessibilityActive() && AppManager.getDeviceType() == DeviceType.FIRE_TV) {
                mainHandler.postDelayed({ toast.show() }, 2000)
            } else {
                toast.show()
            }
        }
        return toast
    }

    /**
     * A short toast for the message, as showToast with its defaults.
     */
    @JvmStatic
    fun showShort(context: Context, msg: String): Toast {
        return showToast(context, msg)
    }

    @JvmStatic
    @JvmOverloads
    fun showForDuration(context: Context, msg: String, duration: Long, errorBuilder: ErrorCodeBuilder? = null): Toast {
        val toast = showToast(context, msg, Duration.LONG, errorBuilder = errorBuilder)
        // Seconds become milliseconds: for example, a duration of 10 gives a 10000 ms countdown
        // ticking every 3000 ms.
        ToastCountdown(context, msg, errorBuilder, toast, duration * 1000, 3000).start()
        return toast
    }

    fun makeToast(context: Context, s: String, errorBuilder: ErrorCodeBuilder?, duration: Duration): Toast = Toast.makeText(context, formatMessage(s, errorBuilder), when (duration) {
        Duration.LONG -> Toast.LENGTH_LONG
        else -> Toast.LENGTH_SHORT
    })

    /**
     * A null builder or an empty built code leaves the message unchanged; otherwise the code
     * follows on a new line.
     */
    fun formatMessage(message: String, errorBuilder: ErrorCodeBuilder?): String {
        val error = errorBuilder?.build()
        return when {
            error.isNullOrEmpty() -> message
            else -> "$message\n$error"
        }
    }

    /**
     * Does nothing in this build.
     */
    @JvmStatic
    fun showDebugToast(context: Context, msg: String) {
    }

    internal class ToastCountdown(private val context: Context, private val msg: String, private val errorBuilder: ErrorCodeBuilder?, private val toast: Toast, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            if (AppManager.getAppLifecycle().state == AppLifecycle.State.FOREGROUND) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    makeToast(context, msg, errorBuilder, Duration.LONG).show()
                } else {
                    toast.show()
                }
            }
        }

        override fun onFinish() {
            toast.cancel()
        }
    }
}
