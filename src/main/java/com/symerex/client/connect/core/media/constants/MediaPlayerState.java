package com.symerex.client.connect.core.media.constants;

/**
 * State of a web-hosted player (Vevo, Dailymotion) as reported by its page.
 * The players map it to a PlayerState by ordinal: 0, 1, 3 and 4 are playing, 2 is paused and
 * 5 to 7 are closed, so the order of the constants must not change.
 */
public enum MediaPlayerState {
    PLAYING_CONTENT,
    PLAYING_AD,
    PAUSED,
    BUFFERING,
    SEEKING,
    STOPPED,
    COMPLETED,
    ERROR
}
