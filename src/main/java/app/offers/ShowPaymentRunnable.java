/*
 * State machine action that calls setContentInfoGA(false) and then
 * showSubscriptionSuccessDialog(true) on the presenter's purchaseManager.
 */
package app.offers;

import app.statemachine.Action;

public class ShowPaymentRunnable extends Action {

    public final PurchaseStateMachine presenter;

    public ShowPaymentRunnable(PurchaseStateMachine presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.purchaseManager.setContentInfoGA(false);
        presenter.purchaseManager.showSubscriptionSuccessDialog(true);
    }
}
