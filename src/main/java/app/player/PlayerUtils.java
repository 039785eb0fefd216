/*
 * durationOf returns -1 for every player without calling any of its methods.
 */
package app.player;

public final class PlayerUtils {

    public static long durationOf(final PlayerListener player) {
        return -1;
    }
}
