/*
 * Callbacks a player raises to its client: lifecycle changes, position and status updates, track
 * selection, media stats and errors, stream metadata, subtitle lists with the active entry, raw
 * DRM data and bitrate changes.
 */
package app.captions;

import app.alert.ErrorAlert.ErrorAlertBuilder;
import app.media.stats.MediaStats2;
import app.track.model.AudioTrackKey;

import java.util.List;

public interface PlaybackListener
{
    void onPrepared();

    void onStarted();

    void onPaused();

    void onResumed();

    void onCompleted();

    void onBuffering();

    void onPlaybackPositionUpdate( long positionInMilliSec );

    void onStatusChanged(int mediaStatus);

    void onStopped();

    void onTrackSelected( ErrorAlertBuilder track );

    void onEvent( MediaStats2 mediaStats );

    /**
     * The first argument is the stats type from the stats2 package; the second is the imported
     * MediaStats2.
     */
    void onErrorEvent( app.media.stats2.MediaStats2 error, MediaStats2 mediaStats );

    void onMetadata( String streamType, long sessionDuration, String contentCapability );

    void onSubtitles( List<AudioTrackKey> subtitles, AudioTrackKey activePair );

    void onDrmData( byte[] data );

    void onBitrate( int bitrate );
}
