package app.player.listener;

/**
 * A player engine: it reports stream and data events to PlayerEvents as a PlayerCallback.
 */
public interface PlayerEngine extends PlayerCallback {
}
