/*
 * Records readyToPurchase as the machine's lastRestingState when run; the host argument is not
 * kept.
 */
package app.offers;

import app.statemachine.Action;

/**
 * Task for the ready-to-purchase state
 */
public class ReadyToPurchaseTask extends Action {
    public ReadyToPurchaseTask(PurchaseStateMachine host) {
    }

    @Override
    public void run() {
        machine.setData("lastRestingState", "readyToPurchase");
    }
}
