/*
 * Records waitingToPurchase as the machine's lastRestingState when run; the host argument is not
 * kept.
 */
package app.offers;

import app.statemachine.Action;

/**
 * Task for waiting-to-purchase state
 */
public class WaitingToPurchaseTask extends Action {
    public WaitingToPurchaseTask(PurchaseStateMachine host) {
    }

    @Override
    public void run() {
        machine.setData("lastRestingState", "waitingToPurchase");
    }
}
