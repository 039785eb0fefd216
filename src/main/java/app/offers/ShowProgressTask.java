/*
 * State machine step that delegates to host.showProgress(), so the host decides how progress
 * appears.
 */
package app.offers;

import app.statemachine.Action;

/**
 * Task to show the progress indicator.
 */
public class ShowProgressTask extends Action {

    public final PurchaseStateMachine host;

    public ShowProgressTask(PurchaseStateMachine host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.showProgress();
    }
}
