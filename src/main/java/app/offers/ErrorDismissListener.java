/*
 * Moves the owner's purchase state machine along the error~idle transition whenever an error is
 * dismissed, whatever its ErrorType.
 */
package app.offers;

import com.symerex.client.connect.core.ui.alert.ErrorType;

import app.alert.ErrorAlert;

public class ErrorDismissListener implements ErrorAlert.ErrorDismissListener {
    public final BasePurchaseViewManager owner;
    public ErrorDismissListener(BasePurchaseViewManager loginViewManager) {
        this.owner = loginViewManager;
    }

    @Override
    public void onUserDismissedError(ErrorType errorType) {
        owner.purchaseContext.machine.transition("error~idle");
    }
}
