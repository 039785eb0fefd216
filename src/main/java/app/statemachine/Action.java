package app.statemachine;

/**
 * Action is an abstract class referenced by {@link Transition} to execute a method.
 *
 */
public abstract class Action implements Runnable {

    /**
     * Each Action belongs to a particular {@link StateMachine}
     */
    public StateMachine machine;

    /**
     * This method executes the defined action.
     */
    @Override
    public abstract void run();
}
