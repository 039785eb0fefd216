package app.player.listener;

/**
 * Callback types handed to the player engine with its settings (see EngineConfig.listener).
 */
public final class PlayerCallbacks {

    /** Session callback of the engine; logging is on only while one is set. */
    public interface Callback {
    }

    private PlayerCallbacks() {
    }
}
