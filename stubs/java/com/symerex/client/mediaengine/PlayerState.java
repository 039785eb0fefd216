// Stand-in for the maker's proprietary media engine, which no registry serves: the states a player
// reports to its listeners. The app's own ExoPlayer code sets them; this plays nothing.
package com.symerex.client.mediaengine;

public enum PlayerState {
    PLAY,
    PAUSED,
    CLOSED
}
