package app.statemachine;

/**
 * Transition is a data class that holds a source and destination {@link State}
 * references together with an {@link Action} reference to be run during the transition.
 *
 */
public class Transition {

    /**
     * Source {@link State}.
     */
    public State from;

    /**
     * Destination {@link State}
     */
    public State to;

    /**
     * Action reference to be run during transition.
     */
    public Action action;

    public Transition() {
        super();
    }

    /**
     * The machine matches from by name; action runs after from's exit action and before to's entry
     * action.
     */
    public Transition(State from, State to, Action action) {
        super();
        this.from = from;
        this.to = to;
        this.action = action;
    }

}
