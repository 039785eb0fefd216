package app.channel.switching;

/**
 * Marker type for the listener the standby screen resumes when it closes.
 */
public interface PlaybackListener {
}
