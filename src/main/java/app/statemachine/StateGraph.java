/*
 * Holds named transitions and states in lazily created maps; adding a state also links it back to
 * this graph, which StateMachine.transition needs, and it throws if that link is missing.
 */
package app.statemachine;

import java.util.HashMap;
import java.util.Map;

public class StateGraph {
    public Map<String, Transition> transitions;

    public Map<String, State> states;

    public StateMachine machine;

    public void addTransition(String name, Transition transition) {
        if (transitions == null) {
            transitions = new HashMap<>();
        }
        transitions.put(name, transition);
    }

    public void addState(State state) {
        if (states == null) {
            states = new HashMap<>();
        }
        // States are keyed by name, so adding another state with the same name replaces the
        // earlier one.
        states.put(state.name, state);
        state.machine = this;
    }
}
