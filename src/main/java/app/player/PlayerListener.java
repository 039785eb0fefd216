package app.player;

import com.symerex.client.mediaengine.CaptionOptions;
import com.symerex.client.mediaengine.PlayerState;
import com.symerex.client.mediaengine.VideoView;

/**
 * playback interface
 */

public interface PlayerListener {
    /**
     * loads a video source
     */
    void load(String id, VideoView surface);

    /**
     * loads a video source as range
     */
    void loadRange(String id, VideoView surface, long rangeStart, long rangeEnd);

    /**
     * sets the access token used for the next licence request
     */
    void setDataSource(String dataSource);

    /**
     * Returns a list of track names available in the current stream.
     */
    String[] getTrackNames();

    /**
     * Returns the duration of the media.
     */
    long getDuration();

    /**
     * Returns the current playback position.
     */
    long getPosition();

    /**
     * Seek to the specified time position in the media.
     *
     * @param positionMillis The time position to seek; specified in milliseconds
     */
    void seekTo2(long positionMillis);

    /**
     * Returns the current PLAY_RATE on a scale of 1
     */
    float getSpeed();

    /**
     * Sets the media PLAY_RATE on a scale of 1
     *
     * @param speed - value of PLAY_RATE. 1 is natural speed
     */
    void setPlaybackSpeed(float speed);

    /**
     * Sets the options used to display the captions in a {@link VideoView}.
     *
     * @param captionOptions The {@link CaptionOptions}.
     * @see CaptionOptions
     */
    void setCaptionOptions(CaptionOptions captionOptions);

    /**
     * Returns the current playback state.
     */
    PlayerState getState();

    /**
     * PlayerEvents callbacks such as onPlayerStarted and onPlayerPaused take a PlayerListener as
     * their player argument.
     */
    void play();

    void pause();

    void stop();

    void release();
}
