package com.symerex.client.connect.core.media.authorization;

/**
 * PlaybackException is thrown when a failure attempting to play content playback occurs.
 */

public class PlaybackException extends RuntimeException {

    public static final long serialVersionUID = 7121047326927210387L;

    /**
     * No message or cause is given to RuntimeException, so this code is the only detail a catcher
     * gets.
     */
    public int mPlaybackErrorType;

    /**
     * Constructor.
     * @param errorType - the type of error that occurred
     */
    public PlaybackException(int errorType) {
        mPlaybackErrorType  = errorType;
    }
}
