package app.offers;

import app.statemachine.Action;

/**
 * Defines the close action for the top level view.
 *
 * @see PurchaseStateMachine
 */
public class CloseViewAction extends Action {

    public final PurchaseStateMachine state;

    public CloseViewAction(PurchaseStateMachine state) {
        this.state = state;
    }

    /**
     * Closes only the current dialog through the view manager, as the dismiss actions do.
     */
    @Override
    public void run() {
        state.getViewManager().closeCurrentDialog();
    }
}
