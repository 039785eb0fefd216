/*
 * Base for startup tasks that refresh vending data through VendingManager.refresh. Each subclass
 * decides through shouldWaitForRefresh whether the task waits for the refresh result or completes
 * at once while the refresh goes on. When waiting, success completes the task and failure goes to
 * handleVendingError. That handler records analytics and an ErrorEvent, then shows either the
 * no-network dialog or a server error alert. Each of these ends the task with a
 * VendingUpdateException that carries the localized error text.
 */
package app.startup.tasks

import android.content.Context
import android.content.DialogInterface
import app.alert.BaseAlert
import app.alert.SimpleAlert.SimpleAlertBuilder
import app.analytics.RemoteLogHub as MobiLog
import app.base.AppStrings
import app.content.dictionary.Dictionary
import app.error.code.ErrorCodeBuilder
import app.task.sequence.ContextTask
import d.a.a.a.b.analytics.Analytics
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import com.symerex.client.connect.core.sequencer.tasks.VendingUpdateException
import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.rest.diagnosticCode
import com.symerex.client.util.NetworkUtil
import com.symerex.client.vending.VendingManager
import com.symerex.client.vending.error.VendingException
import rx.functions.Action0
import rx.functions.Action1

/**
 * Updates Vending Data and reports vending errors to the user.
 */
abstract class VendingUpdateTask2(protected val vendingMan: VendingManager, protected val dictionary: Dictionary, context: Context) : ContextTask(context) {

    /**
     * Open so subclasses can add steps; AuthenticatedVendingTask calls this and then resets the
     * manager.
     */
    open fun handleVendingError(e: Throwable, context: Context) {
        // analytics error
        if (e is VendingException && e.mIsNetworkError == true) {
            // Only VendingExceptions flagged as network errors take this branch; a null flag
            // counts as not a network error.
            Analytics.logNetworkError("Generic network error",
                    context.getString(AppStrings.obe_server_error_logging))

            // Push analytics error
            val logging = context.getString(AppStrings.obe_server_error_logging)
            val event = ErrorEvent("Generic network error", logging, "Network Error")
            MobiLog.getLog().eventSubject.onNext(event)

        } else {
            Analytics.logError("Vending failed",
                    "Vending/Subscriptions failed to initialize")

            // Push analytics error
            val event = ErrorEvent("Vending failed",
                    "Vending/Subscriptions failed to initialize", "System Error")
            MobiLog.getLog().eventSubject.onNext(event)

        }

        // Errors that are not VendingExceptions, or that have a null code, pass an empty string to
        // the message format.
        val errorCode = (e as? VendingException)?.errorCode ?: ""
        MobiLog.getLog().log("Startup Sequence", EventConstants.LogLevel.ERROR, "Vending Exception while Sign-in status changed: $e")
        val errorText = dictionary.getString(AppStrings.vending_error_body, errorCode)

        // without a network connection the error is reported through the network manager
        if (!NetworkUtil.isNetworkAvailable(context)) {
            // The early return keeps the server error alert from also being shown when the device
            // is offline.
            NetworkManager.showNoNetworkDialog(Runnable { taskError(VendingUpdateException(errorText)) })
            return
        }

        // May be null; only a non-null value produces the extra code detail, otherwise
        // setExtraText receives null.
        var httpErrorCode= diagnosticCode(e)

        //If available construct an error code string
        var codeDetail: String? = null
        if (httpErrorCode != null) {
            // The code string is built with the NET prefix, the HTTP status and the error itself.
            val codeBuilder = ErrorCodeBuilder("NET")
            codeBuilder.httpStatus = httpErrorCode.toInt()
            codeBuilder.withError(e)
            codeDetail = codeBuilder.build()
        }
        val alertBuilder = SimpleAlertBuilder()
        alertBuilder.titleId = AppStrings.server_error_title
        alertBuilder.message = errorText
        // Dismissing the alert and pressing its action both end the task with the same error text.
        alertBuilder.setExtraText(codeDetail).apply {
            dismissListener = DialogInterface.OnDismissListener { taskError(VendingUpdateException(errorText)) }
            actionListener = BaseAlert.ActionListener { taskError(VendingUpdateException(errorText)) }

        }.showWithoutActivity()
    }

    /**
     * Starts the vending update. The task waits for the update only when [shouldWaitForRefresh] is true.
     */
    public override fun execute() {
        // Read once and captured by both callbacks, so this run keeps one decision even if the
        // subclass's answer changes later.
        val shouldWait = shouldWaitForRefresh()
        MobiLog.getLog().log("VendingManager", EventConstants.LogLevel.INFO, " Updating Vending from task " + javaClass.simpleName + " Waiting for refresh: " + shouldWait)

        // when waiting, these callbacks finish the task.
        vendingMan.refresh().subscribe(
                Action0 { if (shouldWait) taskComplete() },
                Action1<Throwable> { t ->
                    if (shouldWait) {
                        handleVendingError(t, context)
                    }
                })

        // finally, if we SHOULD NOT WAIT. end now.
        if (!shouldWait) {
            // Runs right after the refresh is started, without waiting for its outcome.
            taskComplete()
        }
    }

    /**
     * true makes the task's completion follow the refresh result; false lets startup continue at
     * once.
     */
    abstract fun shouldWaitForRefresh() : Boolean
}
