package app.offers;

import app.statemachine.Action;

/**
 * Task to show the progress indicator.
 */
public class ShowProgressTask extends Action {

    public ShowProgressTask(PurchaseStateMachine host) {
    }

    @Override
    public void run() {
        // Delegates showing the progress indicator to the machine.
        machine.showProgress();
    }
}
