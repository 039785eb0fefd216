/*
 * Records idle as the machine's lastRestingState when run; the host is ignored.
 */
package app.offers;

import app.statemachine.Action;

/**
 * Task for idle state
 */
public class IdleStateTask extends Action {

    public IdleStateTask(PurchaseStateMachine host) {
    }

    @Override
    public void run() {
        machine.setData("lastRestingState", "idle");
    }
}
