package com.symerex.client.connect.core.media.session;

/**
 * Internal state of a playback session (SessionStateManager). PlaybackSession tells the states
 * apart by declaration order: STOPPED and AUTHORIZING_PLAYBACK take a new request through the
 * start branch, STARTING_PLAYBACK and PLAYING restart the running player, and a request during
 * RESTARTING_PLAYBACK is ignored.
 */
public enum State {
    STOPPED,
    AUTHORIZING_PLAYBACK,
    STARTING_PLAYBACK,
    RESTARTING_PLAYBACK,
    PLAYING
}
