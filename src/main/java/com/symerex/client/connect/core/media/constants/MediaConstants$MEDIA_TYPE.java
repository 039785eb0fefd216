package com.symerex.client.connect.core.media.constants;

/**
 * Enum for the types of media playback.
 */
public enum MediaConstants$MEDIA_TYPE {
    /**
     * Kinds of playback that a PlayableParams reports through getMediaType.
     */
    LIVE,
    VOD,
    RECORDING,
    EXTERNAL_URL;
}
