package core;

/**
 * A function of one argument that the rule engine and the playback handlers call.
 */
public interface Callback {
    Object call(Object value);
}
