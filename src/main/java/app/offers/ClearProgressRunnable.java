/*
 * State machine action that only calls setContentInfoGA(false) on the presenter's purchaseManager
 * when it runs.
 */
package app.offers;

import app.statemachine.Action;

public class ClearProgressRunnable extends Action {

    public final PurchaseStateMachine presenter;

    public ClearProgressRunnable(PurchaseStateMachine presenter) {
        super();
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.purchaseManager.setContentInfoGA(false);
    }
}
