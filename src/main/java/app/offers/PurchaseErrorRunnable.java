/*
 * Error-state action that calls setContentInfoGA(false) and then reports the stored
 * VendingException to the stored transaction callback.
 */
package app.offers;

import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.error.VendingException;

import app.offer.vending.VendingCallback;
import app.statemachine.Action;

public class PurchaseErrorRunnable extends Action {

    public final PurchaseStateMachine presenter;

    public PurchaseErrorRunnable(PurchaseStateMachine presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.purchaseManager.setContentInfoGA(false);
        final VendingCallback callback = machine.getData("transactionCallback", VendingCallback.class);
        final VendingException ex = machine.getData("errorVendingException", VendingException.class);

        // Nothing is reported when either value is missing, and network errors are never passed on
        // to the callback.
        if (callback != null && ex != null) {
            if (ex.mErrorType != VendingManager.ErrorType.NETWORK_ERROR) {
                callback.onError(ex);
            }
        }
    }
}
