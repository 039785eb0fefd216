/*
 * Callback receiving a boolean and an int value when either changes.
 */
package app.recordings.manage;

public interface BoolIntListener {
    void onChanged(boolean flag, int value);
}
