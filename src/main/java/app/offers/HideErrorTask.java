package app.offers;

import app.statemachine.Action;

/**
 * Exit task of the "error" state: closes the error dialog.
 */
public class HideErrorTask extends Action {

    public final PurchaseStateMachine state;

    public HideErrorTask(PurchaseStateMachine state) {
        this.state = state;
    }

    @Override
    public void run() {
        state.getViewManager().closeCurrentDialog();
    }
}
