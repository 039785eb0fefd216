/*
 * State machine action that calls setContentInfoGA(false) on the presenter's purchaseManager, the
 * same as ClearProgressRunnable.
 */
package app.offers;

import app.statemachine.Action;

public class DismissProgressRunnable extends Action {

    public final PurchaseStateMachine presenter;

    public DismissProgressRunnable(PurchaseStateMachine presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.purchaseManager.setContentInfoGA(false);
    }
}
