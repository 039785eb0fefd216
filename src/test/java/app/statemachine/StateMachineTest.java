/*
 * Drives StateMachine over a StateGraph with actions that record their label and the state the
 * machine is in when they run. The order of the records shows both the sequence of actions and the
 * state each one saw.
 */
package app.statemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StateMachineTest {

    private final List<String> calls = new ArrayList<>();

    /**
     * Builds an action that, when run, appends "label@state name" to calls.
     */
    private Action record(final String what) {
        return new Action() {
            @Override
            public void run() {
                calls.add(what + "@" + machine.currentState.name);
            }
        };
    }

    @Test
    public void transitionRunsExitThenTransitionThenEntryAndKeepsHistory() {
        // The second argument is the entry action and the third the exit action. busy has no exit
        // action.
        State idle = new State("idle", record("enter idle"), record("exit idle"));
        State busy = new State("busy", record("enter busy"), null);
        StateGraph graph = new StateGraph();
        graph.addState(idle);
        graph.addState(busy);
        graph.addTransition("start", new Transition(idle, busy, record("start")));
        // The machine is given only its start state and an init action. The last test shows that a
        // state added to no graph is refused.
        StateMachine machine = new StateMachine(idle, record("init"));

        // Traced order: init ran at construction; then idle's exit, then the transition's action
        // (both still in idle); then busy's entry, after the state has changed.
        machine.transition("start");

        assertSame(busy, machine.currentState);
        assertSame(idle, machine.previousState);
        assertEquals("idle -> busy", machine.history.toString());
        // The initial state's entry action does not run; actions see the state they run in.
        assertEquals(List.of("init@idle", "exit idle@idle", "start@idle", "enter busy@busy"), calls);
    }

    @Test
    public void unknownOrMismatchedTransitionLeavesTheStateAlone() {
        State idle = new State("idle", null, null);
        State busy = new State("busy", null, null);
        StateGraph graph = new StateGraph();
        graph.addState(idle);
        graph.addState(busy);
        graph.addTransition("finish", new Transition(busy, idle, record("finish")));
        StateMachine machine = new StateMachine(idle, null);

        // "missing" has no transition, and "finish" starts from busy rather than the current idle.
        // Both calls leave the state and history unchanged, and neither runs an action.
        machine.transition("missing");
        machine.transition("finish");

        assertSame(idle, machine.currentState);
        assertEquals("idle", machine.history.toString());
        assertEquals(List.of(), calls);
    }

    @Test(expected = IllegalArgumentException.class)
    public void stateOutsideAnyGraphIsRefused() {
        // The exception comes from transition, not from the constructor.
        new StateMachine(new State("alone", null, null), null).transition("go");
    }
}
