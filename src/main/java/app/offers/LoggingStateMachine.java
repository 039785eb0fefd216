/*
 * Records the current state's name as a Crashlytics custom key after each transition, so crash
 * reports show where the purchase flow was.
 */
package app.offers;

import app.statemachine.Action;
import app.statemachine.State;
import app.statemachine.StateMachine;

import com.symerex.client.crashlytics.Crashlytics;

public class LoggingStateMachine extends StateMachine {
    public LoggingStateMachine(State initialState, Action initialAction) {
        super(initialState, initialAction);
    }

    @Override
    public void transition(String transition) {
        super.transition(transition);
        Crashlytics.setCustomKey("Purchase_SM_state", currentState.name);
    }
}
