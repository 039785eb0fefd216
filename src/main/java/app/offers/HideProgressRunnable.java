/*
 * State machine action that calls setContentInfoGA(false) on the presenter's purchaseManager and
 * does nothing else.
 */
package app.offers;

import app.statemachine.Action;

public class HideProgressRunnable extends Action {

    public final PurchaseStateMachine presenter;

    public HideProgressRunnable(PurchaseStateMachine presenter) {
        super();
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.purchaseManager.setContentInfoGA(false);
    }
}
