/*
 * PlayerSession variant built with a listener and engine options. Both constructors mark the
 * session active and not yet initialized, and only the second attaches a PlayerConfig as session.
 */
package app.player.listener;

import app.player.PlayerConfig;
import app.player.PlayerSession;

import engine.ReceiverOwner;

public class PlayerOptions extends PlayerSession {
    public boolean ready = true;
    public final Listener listener;
    public Boolean initialized = false;
    public final ReceiverOwner engineOptions;

    /**
     * An empty interface, so any implementing object can be passed as the listener.
     */
    public interface Listener {
    }

    public PlayerOptions(Listener listener, ReceiverOwner engineOptions){
        this.active =true;
        this.initialized = false;
        this.listener = listener;
        this.engineOptions = engineOptions;
    }

    public PlayerOptions(PlayerConfig options, Listener listener, ReceiverOwner engineOptions){
        this.session = options;
        this.active =true;
        this.initialized = false;
        this.listener = listener;
        this.engineOptions = engineOptions;
    }
}
