/*
 * State machine action that calls setContentInfoGA(false) and then
 * showSubscriptionSuccessDialog(false) on the presenter's purchaseManager, the counterpart of
 * ShowPaymentRunnable.
 */
package app.offers;

import app.statemachine.Action;

public class ResetPurchaseViewRunnable extends Action {

    public final PurchaseStateMachine presenter;

    public ResetPurchaseViewRunnable(PurchaseStateMachine presenter) {

        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.purchaseManager.setContentInfoGA(false);
        presenter.purchaseManager.showSubscriptionSuccessDialog(false);
    }
}
