package app.offers;

import app.statemachine.Action;

/**
 * Defines the dismissing action for the top level view.
 *
 * @see PurchaseStateMachine
 */
public class DismissViewAction extends Action {

    public final PurchaseStateMachine state;

    public DismissViewAction(PurchaseStateMachine state) {
        this.state = state;
    }

    /**
     * Closes the current dialog through the view manager, the same way DismissDialogAction does.
     */
    @Override
    public void run() {
        state.getViewManager().closeCurrentDialog();
    }

}
