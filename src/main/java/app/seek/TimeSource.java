package app.seek;

/**
 * Gives a visual-seek model the current playback position.
 */
public interface TimeSource {
    long getTimeMillis();
}
