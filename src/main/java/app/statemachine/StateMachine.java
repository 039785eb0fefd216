package app.statemachine;

import app.analytics.RemoteLogHub;

import com.symerex.client.connect.core.log.event.EventConstants;

import java.util.WeakHashMap;

/**
 * StateMachine implementation
 *
 */
public class StateMachine {

    /**
     * Log tag used for the blackboard and clearData messages.
     */
    public static final String TAG = Transition.class.getSimpleName();

    /**
     * Keys are weakly held, so an entry can be dropped once nothing else strongly references its
     * key string.
     */
    public WeakHashMap<String, Object> blackboard = new WeakHashMap<>();

    public State currentState;

    public State previousState;

    public StringBuilder history;

    /**
     * The initial state's entry action is not run; initAction runs after currentState and history
     * are set, so it can read them.
     */
    public StateMachine(State state, Action initAction) {
        this.currentState = state;
        this.previousState = null;
        this.history = new StringBuilder();
        this.history.append(currentState.name);
        if (initAction != null) {
            initAction.machine = this;
            initAction.run();
        }
    }

    /**
     * Requests a transition; it is executed only if the transition is defined in the state machine
     * and starts from the current state.
     *
     * @param name String name of the transition to request.
     */
    public void transition(String name) {
        State nextState = null;
        State curState = this.currentState;
        // Only states registered through StateGraph.addState carry a graph; any other state fails
        // here.
        StateGraph machine = curState.machine;
        if (machine == null) {
            throw new IllegalArgumentException("Forgot to add State to StateMachine");
        }

        Transition t = null;
        if (machine.transitions.containsKey(name)) {
            t = machine.transitions.get(name);

        }

        // The source is matched by state name, not identity. An unknown or mismatched transition
        // only logs and leaves the state unchanged.
        if (t != null && t.from.name.equals(curState.name)) {


            // Order is exit action, then transition action, then state switch, then entry action.
            // Each action is bound to this machine just before it runs.
            if (curState.exitAction != null) {
                RemoteLogHub.getInstance().logDebug("d", "StateMachine, Exit action: {} state.", this.currentState.name);
                curState.exitAction.machine = this;
                curState.exitAction.run();
            }
            RemoteLogHub.getInstance().logDebug("e", "StateMachine, Transition: {}  ->  {} ", t.from.name, t.to.name);

            if (t.action != null) {
                t.action.machine = this;
                t.action.run();
            }

            nextState = t.to;


        } else {
            if (t == null) {
                RemoteLogHub.getInstance().log("d", EventConstants.LogLevel.ERROR, "Trying to call transition, which is missing in state machine! Transition={}", name);
            } else {
                RemoteLogHub.getInstance().log("d", EventConstants.LogLevel.WARN, "Trying to call transition, while current state is different! Transition={}, Current State={}", name, curState.name);
            }

        }
        // The entry action already sees the new currentState and the old previousState. History
        // grows like "A -> B -> C".
        if (nextState != null) {
            this.previousState = this.currentState;
            this.currentState = nextState;

            this.history.append(" -> ");
            this.history.append(currentState.name);

            RemoteLogHub.getInstance().logDebug("d", "StateMachine, Entry action: {} state.", currentState.name);
            if (currentState.entryAction != null) {
                currentState.entryAction.machine = this;
                currentState.entryAction.run();
            }
        }
    }

    public void clearData() {
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.INFO, "StateMachine, ClearData() called");
        // History restarts from the current state, not the initial one.
        this.blackboard = new WeakHashMap<>();
        this.history = new StringBuilder();
        this.history.append(currentState.name);
    }

    /**
     * Set data into state machine related to state or internal transition.
     *
     * @param key  key value
     * @param data object
     */
    public void setData(String key, Object data) {
        RemoteLogHub.getInstance().logDebug(TAG,"StateMachine, Set BLACKBOARD_DATA: Key=[{}], Value=[{}]", key, (data == null) ? "null" : data.toString() );
        this.blackboard.put(key, data);
    }

    /**
     * @param key   key value
     * @param clazz class of type T
     * @return data object from blackboard; if cast fails returns null
     */
    public <T> T getData(String key, Class<T> clazz) {
        // The cast inside the log call runs first, so a wrong type throws there and the method
        // returns null.
        Object data = this.blackboard.get(key);
        try {
            RemoteLogHub.getInstance().logDebug(TAG, "StateMachine, Get BLACKBOARD_DATA: Key=[{}], Value=[{}]", key,
                    (data == null) ? "null" : clazz.cast(data).toString());
            return (data != null) ? clazz.cast(data) : null;
        } catch (ClassCastException e) {
            RemoteLogHub.getInstance().logDebug(TAG, "StateMachine, Get BLACKBOARD_DATA: Value " + data + " is not an instance of class " + clazz.toString());
        }
        return null;
    }

    /**
     * @param key          key value
     * @param clazz        class of type T
     * @param defaultValue value to be returned if data can not be find by the key
     * @param <T>          Class type T
     * @return data object from blackboard or the defaultValue if cast fails; if defaultValue is null behaves like getData
     */
    public <T> T getDataOrDefault(String key, Class<T> clazz, Object defaultValue) {
        // A stored value of the wrong type falls back to defaultValue. If defaultValue is also the
        // wrong type, the final cast throws to the caller.
        if (defaultValue == null) {
            return getData(key, clazz);
        }
        Object data = this.blackboard.get(key);
        try {
            RemoteLogHub.getInstance().logDebug(TAG, "StateMachine, Get BLACKBOARD_DATA: Key=[{}], Value=[{}], DefaultValue=[{}]", key,
                    clazz.cast((data == null) ? defaultValue : data).toString(), defaultValue);
            return clazz.cast((data == null) ? defaultValue : data);
        } catch (ClassCastException e) {
            RemoteLogHub.getInstance().logDebug(TAG, "StateMachine, Get BLACKBOARD_DATA: Value " + data + " is not an instance of class " + clazz.toString());
            return clazz.cast(defaultValue);
        }
    }
}
