/*
 * Forwards every dismissal of a dialog to the error listener as a SERVER_ERROR dismissal; the view
 * manager argument is not stored.
 */
package app.offers;

import android.content.DialogInterface;

import com.symerex.client.connect.core.ui.alert.ErrorType;

import app.alert.ErrorAlert;

public class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final ErrorAlert.ErrorDismissListener errorListener;
    public DialogDismissListener(BasePurchaseViewManager purchaseViewManager, ErrorAlert.ErrorDismissListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        errorListener.onUserDismissedError(ErrorType.SERVER_ERROR);
    }
}
