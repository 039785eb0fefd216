package com.symerex.client.connect.core.media.playflow;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * PlaybackResolverException is thrown when a failure attempting to determine content playback parameters.
 *
 */
public class PlaybackResolverException extends RuntimeException {
    public static final long serialVersionUID = 7572402785971646657L;

    /**
     * No message or cause is passed on; the error code and the failing content are the only
     * details a catcher gets.
     */
    public final int mErrorCode;
    public ContentData mContent;

    /**
     * Constructor
     *
     * @param errorCode Error code value specified for this exception.
     * @param contentData Content that could not be setup for playback.
     */
    public PlaybackResolverException(int errorCode, ContentData contentData) {
        mErrorCode = errorCode;
        mContent = contentData;
    }
}
