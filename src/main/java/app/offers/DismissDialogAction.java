package app.offers;

import app.statemachine.Action;

/**
 * Defines the dismissing action for the top dialog.
 *
 * @see PurchaseStateMachine
 */
public class DismissDialogAction extends Action {

    public final PurchaseStateMachine state;


    public DismissDialogAction(PurchaseStateMachine state) {
        this.state = state;
    }

    /**
     * Closes the current dialog through the view manager, the same way DismissViewAction does.
     */
    @Override
    public void run() {
        state.getViewManager().closeCurrentDialog();
    }
}
