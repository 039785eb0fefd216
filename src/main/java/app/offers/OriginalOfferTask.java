/*
 * Stores the purchase manager's current activity in the machine under "originalOfferActivity",
 * then closes the offers list dialog through the view manager.
 */
package app.offers;

import android.app.Activity;

import app.statemachine.Action;

public class OriginalOfferTask extends Action {

    public final PurchaseStateMachine presenter;

    public OriginalOfferTask(PurchaseStateMachine presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        Activity activity = presenter.purchaseManager.getActivity();
        this.machine.setData("originalOfferActivity", activity);
        presenter.getViewManager().closeOffersListDialog();
    }
}
