/*
 * Callback with no arguments and no result, invoked through run.
 */
package app.recordings.manage;

public interface Action {
    void run();
}
