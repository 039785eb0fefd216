/*
 * Handles a button on a vending error dialog: every button first reports a GENERIC_ERROR dismissal
 * to the listener, and the negative button then opens the shop offer deep link for a result.
 */
package app.offers;

import android.app.Activity;
import android.content.DialogInterface;

import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.vending.error.VendingException;

import app.alert.BaseAlert;
import app.alert.ErrorAlert;
import app.deeplink2.ActivityLauncher;
import app.deeplink2.DeepLinkUrls;

public class ErrorDialogClickListener implements BaseAlert.ButtonClickListener {
    public final Activity activity;
    public final VendingException exception;
    public final ErrorAlert.ErrorDismissListener listener;

    public ErrorDialogClickListener(BasePurchaseViewManager purchaseViewManager, ErrorAlert.ErrorDismissListener listener, Activity activity, VendingException vendingException) {
        this.listener = listener;
        this.activity = activity;
        this.exception = vendingException;
    }

    @Override
    public void onDialogButtonClicked(int which) {
        listener.onUserDismissedError(ErrorType.GENERIC_ERROR);
        // Builds the offer URL from the exception's error message, passed where ActivityResultTask
        // passes an offer id.
        if(which == DialogInterface.BUTTON_NEGATIVE) {
            ActivityLauncher.startUriForResult(activity, DeepLinkUrls.shopOfferUrl(exception.getErrorMessage()), null, 39324, null);
        }
    }
}
