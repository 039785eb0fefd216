package app.player;

/**
 * Controls a player engine offers beyond PlayerListener: the live edge of the stream and a data
 * source given by path.
 */
public interface PlaybackControl extends PlayerListener {

    /**
     * @return How far, in seconds, the current position is behind the live edge.
     */
    long getLiveEdgeSeconds();

    void setDataSource(String dataSource);
}
