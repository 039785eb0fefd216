package app.statemachine;

/**
 * A State includes an entry and exit action for a particular state.
 *
 */
public class State {

    public StateGraph machine;


    public State() {
        super();
    }

    /**
     * The machine stays null until StateGraph.addState sets it; transition() throws for such a
     * state.
     */
    public State(String name, Action entoAction, Action exitAction) {
        super();
        this.name = name;
        this.entryAction = entoAction;
        this.exitAction = exitAction;
    }

    /**
     * Name of the state.
     */
    public String name;

    /**
     * Entry action reference.
     */
    public Action entryAction;

    /**
     * Exit action reference.
     */
    public Action exitAction;
}
