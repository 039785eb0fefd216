/*
 * Runs when the purchase state machine enters its error state. It reads the error code and the
 * vending exception that earlier states stored in the machine, picks the dialog message and shows
 * the confirmation-layout dialog through the view manager. The OK button, the extra button and the
 * back key all use listeners built on the same view manager and one shared dismiss listener. The
 * message goes into the dialog's text view in a task posted to the main looper, not while the
 * dialog is built.
 */
package app.offers;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.error.VendingException;

import app.alert.ErrorAlert;
import app.analytics.RemoteLogHub;
import app.base.AppStrings;
import app.base.LayoutIds;
import app.base.ResIds;
import app.content.dictionary.Dictionary;
import app.statemachine.Action;
import app.vending.Offer;

/**
 * Entry task of the "error" state: shows the error dialog for the stored errorStateCode.
 * 0: no offer matched the sku ids, 1: only discontinued packs matched, 2: the flow or the store
 * request failed, 3: an owned ghost pack blocks the purchase (the exception message is the ghost
 * pack's offer id, which the extra button opens). Any way of closing the dialog leads to "idle".
 */
public class ShowErrorTask extends Action {

    public final PurchaseStateMachine state;

    public ShowErrorTask(PurchaseStateMachine state) {
        this.state = state;
    }

    @Override
    public void run() {
        // A missing code defaults to 2. An error state entered without a stored code therefore
        // shows the network or generic message of the default branch.
        int errorStateCode = machine.getDataOrDefault("errorStateCode", Integer.class, 2);
        // This may be null, and the message branches below check it before reading from it.
        final VendingException exception = machine.getData("errorVendingException", VendingException.class);
        RemoteLogHub.getInstance().log(PurchaseStateMachine.TAG, LogLevel.INFO,
                "StateMachine, ERROR: ErrorStateCode={}, Exception={}", errorStateCode, exception);

        BasePurchaseViewManager viewManager = state.getViewManager();
        Activity activity = viewManager.getActivity();
        // Without an activity no dialog can be shown, so the flow goes straight back to idle.
        if (activity == null) {
            machine.transition("error~idle");
            return;
        }

        Dictionary dict = Dictionary.getInstance();
        String message;
        String viewPackText = null;
        switch (errorStateCode) {
            case 0:
                message = dict.getString(AppStrings.no_offers_message);
                break;
            case 1:
                message = dict.getString(AppStrings.dialog_offer_discontinued_text);
                break;
            case 3:
                // If there is no exception, or getOffer returns null, ghostPack is null.
                Offer ghostPack = exception != null ? VendingManager.getInstance().getOffer(exception.getErrorMessage()) : null;
                // Without the pack or its details the name is empty, so the message is still
                // built, just without a pack name.
                String packName = ghostPack != null && ghostPack.offerDetails != null ? ghostPack.offerDetails.offerData.name : "";
                message = dict.getString(AppStrings.dialog_already_prepaid_text, packName);
                // Only code 3 sets viewPackText; every other code passes null as the extra button
                // text.
                viewPackText = dict.getString(AppStrings.dialog_offer_view_pack_btn);
                break;
            default:
                // Code 2 and any unknown value end up here. A NETWORK_ERROR exception gets the
                // network message; anything else, including a null exception, gets the generic
                // content error.
                message = exception != null && exception.mErrorType == VendingManager.ErrorType.NETWORK_ERROR
                        ? dict.getString(AppStrings.no_network_error_message)
                        : dict.getString(AppStrings.dialog_content_error_text);
                break;
        }

        final ErrorAlert.ErrorDismissListener dismissListener = new ErrorDismissListener(viewManager);
        // Back acts only on key-up, so one press reports the dismissal once and not twice.
        // Returning true for every key consumes all key events before the dialog's own handling
        // sees them.
        DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissListener.onUserDismissedError(ErrorType.GENERIC_ERROR);
                }
                return true;
            }
        };
        // OK is the positive button text and viewPackText the third button text. The view of the
        // returned dialog supplies the text view that receives the message.
        TextView textView = (TextView) viewManager.showDialog(activity,
                new ErrorDialogClickListener(viewManager, dismissListener, activity, exception),
                dict.getString(AppStrings.dialog_content_error_title), LayoutIds.dialog_offer_confirmation,
                dict.getString(AppStrings.ok), null, viewPackText, backKeyListener, null)
                .findViewById(ResIds.dialog_offer_confirmation_text);
        // The runnable runs on the main thread after the current main-thread work, so the text is
        // set after showDialog has returned.
        new Handler(Looper.getMainLooper()).post(new SetTextRunnable2(viewManager, textView, message));
    }
}
