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
     * The setters for session type and playback source pair with getSessionType and
     * getPlaybackSource below.
     */
    void setSessionType(MediaSessionType type);
    void setPlaybackSource(ControlsListener source);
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

    /**
     * Members the playables (BasePlayableParams and its subclasses) implement and the players read.
     */
    ControlsListener getPlayer();
    void setPlayer(ControlsListener player);
    void setSessionModel(ControlsListener sessionModel);
    ImageSource getSessionInfo();
    PreferredDecoder getDecoder();
    String getContentUrl();
    void setContentUrl(String contentUrl);
    String getStreamUrl();
    String getPlayerType();
    String getSkuId();
    String getSwitchGroupName();
    String getType();
    boolean isFastForwardEnabled();
    boolean isSecureDecoderDisabled();
    boolean isStreamManagerEnabled();
    int getTimeout();
    long getStartPosition();
    String getMediaId();
}
