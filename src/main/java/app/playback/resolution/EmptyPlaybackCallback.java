/*
 * Player callback with no behaviour; its constructor ignores the given player.
 */
package app.playback.resolution;

import app.player.listener.PlayerCallbacks;

public class EmptyPlaybackCallback implements PlayerCallbacks.Callback {

    public EmptyPlaybackCallback(final PlayerBase mPlayer) {
    }
}
