/*
 * State machine action that records "payment" under the lastRestingState data key.
 */
package app.offers;

import app.statemachine.Action;

public class SetPaymentStateRunnable extends Action {

    public SetPaymentStateRunnable(PurchaseStateMachine presenter) {

    }

    @Override
    public void run() {
        machine.setData("lastRestingState", "payment");
    }
}
