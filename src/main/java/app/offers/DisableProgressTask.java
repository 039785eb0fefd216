/*
 * Runs as a state-machine step and turns the host view's progress indicator off via
 * setProgressVisible(false).
 */
package app.offers;

import app.statemachine.Action;

/**
 * Task to hide the progress indicator.
 */
public class DisableProgressTask extends Action {

    public final PurchaseStateMachine host;

    public DisableProgressTask(PurchaseStateMachine host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.view.setProgressVisible(false);
    }
}
