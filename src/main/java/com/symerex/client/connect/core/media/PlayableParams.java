package com.symerex.client.connect.core.media;

import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaSessionType;

import app.captions.ControlsListener;
import app.player.policy.ImageSource;

/**
 * Interface that provides user options for the content that can be played back.
 */

public interface PlayableParams {
    /**
     * Decoder choices returned by getPreferredDecoder; the suppression only silences the
     * duplicated-string-literal rule S1192.
     */
    @SuppressWarnings("squid:S1192")
    public static enum PreferredDecoder {
        HARDWARE, SOFTWARE
    };

    /**
     * The setters for session type, playback source and content id pair with getSessionType,
     * getPlaybackSource and getContentId below.
     */
    void setSessionType(MediaSessionType type);
    void setPlaybackSource(ControlsListener source);
    void setContentId(String id);
    String getContentId();
    boolean isEncrypted();
    String getUrl();
    ImageSource getMetadata();
    /**
     * Get the type of the media
     * @return the media type
     */
    MediaConstants.MEDIA_TYPE getMediaType();

    /**
     * Get the playback duration for media
     * @return the duration
     */
    long getDuration();

    /**
     * Get the current items recorded bitrate.
     * @return bitrate of the current item.
     */
    int getBitrate();

    /**
     * Get the content's parent rating
     *
     * @return is adult content
     */
    boolean isAdultContent();

    /**
     Get the content's start time
     @return the start time of the content
     */
    long getStartTime();

    /**
     * Get the title of the content
     * @return title of the content
     */
    String getTitle();

    /**
     * Get the image URL for the title of the content
     * @return url to the image
     */
    String getImageUrl();

    /**
     * Get the description of the content
     * @return text description of the content
     */
    String getDescription();

    /**
     * Indicates whether this piece of content can be automatically played back.
     *
     * @return true if the content can be played automatically
     */
    boolean isAutoPlay();

    /**
     * @return current MediaSessionType
     */
    MediaSessionType getSessionType();

    /**
     * @return the playback source
     */
    ControlsListener getPlaybackSource();

    /**
     * @return The preferred decoder to use.
     */
    PreferredDecoder getPreferredDecoder();

    /**
     * Gets the channel id for content that came from a channel.
     *
     * @return the channel id
     */
    String getChannelId();

}
