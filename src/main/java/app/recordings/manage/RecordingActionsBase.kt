/*
 * Shared base for presenters that record, cancel and confirm recordings: it builds alerts and
 * toasts from dictionary text and reports outcomes through a BoolIntListener. Declining or
 * cancelling a dialog reports (false, 0) to that listener. recordContent checks the account, then
 * wraps the details with a new SeriesChannelRepository and hands them to the subclass's
 * recordProgram. Subclasses supply the actual recording, cancelling, confirming and result
 * handling.
 */
package app.recordings.manage

import android.content.Context
import android.content.DialogInterface
import app.alert.BaseAlert.ButtonClickListener
import app.alert.SimpleAlert
import app.base.AppStrings
import app.content.AppUtils
import app.content.PurchaseDialogs
import app.content.dictionary.Dictionary
import app.recording.series.SeriesChannelRepository
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ui.ToastHelper
import rx.functions.Action0

abstract class RecordingActionsBase(@JvmField var context: Context) : Presenter {

    @JvmField val dictionary = Dictionary.getInstance()

    /**
     * Each dialog built here reports cancellation when it is cancelled rather than closed by a
     * button, so the callback still hears about dialogs the user dismisses.
     */
    fun createDialogBuilder(recordActionCallback: BoolIntListener): SimpleAlert.SimpleAlertBuilder {
        val builder = SimpleAlert.SimpleAlertBuilder()

        builder.cancelListener = DialogInterface.OnCancelListener { notifyCancelled(recordActionCallback) }

        return builder
    }

    /**
     * A declined or cancelled action is always reported as (false, 0); a null callback is skipped.
     */
    fun notifyCancelled(recordActionCallback: BoolIntListener?) {
        recordActionCallback?.onChanged(false, 0)
    }

    /**
     * The only button is OK, and pressing it reports cancellation just like cancelling the dialog,
     * so recording never starts from this alert.
     */
    fun showNeedDvrAlert(recordActionCallback: BoolIntListener) {
        val builder = createDialogBuilder(recordActionCallback)
        builder.titleId = (AppStrings.need_dvr_to_record_alert_title)
        builder.message = (dictionary.getString(AppStrings.add_dvr_to_account_alert_message))
        builder.positiveButtonTextId = (AppStrings.rec_alert_ok)
        builder.dismissed = true
        builder.buttonListener = ButtonClickListener { notifyCancelled(recordActionCallback) }
        builder.showWithoutActivity()
    }

    abstract fun cancelRecording()

    /** Runs the action once the screen allows it (setCallback: on TV after a profile is selected). */
    fun runAfterCheck(action: Action0) = setCallback(action)

    fun showBlackoutToast() {
        ToastHelper.showToast(context, dictionary.getString(AppStrings.alert_record_blackout_message),
                ToastHelper.Duration.LONG)
    }

    /**
     * The action runs only for the positive button with a non-null action. Any other button, or a
     * positive click with no action, reports cancellation. For example, BUTTON_NEGATIVE always
     * leads to onChanged(false, 0).
     */
    fun buildCancelListener(action: Action0?, recordActionCallback: BoolIntListener): ButtonClickListener {
        return ButtonClickListener { clickedButtonId ->
            if (clickedButtonId == DialogInterface.BUTTON_POSITIVE && action != null) {
                action.call()

            } else {
                notifyCancelled(recordActionCallback)
            }
        }
    }

    abstract fun confirmAction(action: Action0?, callback: BoolIntListener)

    fun showToastText(text: String) {
        ToastHelper.showToast(context, text, ToastHelper.Duration.LONG)
    }

    fun showToastResource(stringId: Int) {
        ToastHelper.showToast(context, dictionary.getString(stringId), ToastHelper.Duration.LONG)
    }

    /**
     * When AppUtils.isAccountReady() returns true, the disaster recovery dialog is shown and
     * nothing is recorded. Otherwise non-null details go to recordProgram. Null details do
     * nothing, and the callback is not called.
     */
    fun recordContent(details: ContentData?, recordActionCallback: BoolIntListener) {
        if (AppUtils.isAccountReady()) {
            PurchaseDialogs.showDisasterRecoveryDialog()

        } else if(details != null) {
            val repository = SeriesChannelRepository(AppManager.getDependencyProvider())
            recordProgram(DalnoVikOptionsHolder(details, repository), recordActionCallback)
        }
    }

    abstract fun recordProgram(holder: DalnoVikOptionsHolder?, recordActionCallback: BoolIntListener?)

    abstract fun recordContentAsync(details: ContentData?, recordActionCallback: BoolIntListener?)

    abstract fun recordSeriesContent(details: ContentData?, recordActionCallback: BoolIntListener?)

    abstract fun onRecordingResult(success: Boolean, postRollModel: PostRollModel?, indexCallback: IndexCallback?)

}
