/*
 * Implements every PlaybackListener callback with an empty body, so it can be passed wherever a
 * listener is required but no reaction to status, track, event, error, subtitle, metadata, DRM,
 * bitrate, lifecycle or position updates is wanted. A subclass can override only the callbacks it
 * cares about and inherit silence for the rest. None of the arguments is read or stored, so null
 * values are accepted everywhere.
 */
package app.playback.resolution;

import app.captions.PlaybackListener;
import app.media.stats.MediaStats2;
import app.track.model.AudioTrackKey;
import app.alert.ErrorAlert;

import java.util.List;

public class NoOpPlaybackListener implements PlaybackListener {

    @Override
    public void onStatusChanged(final int pStatus) {
        //empty
    }

    @Override
    public void onTrackSelected(final ErrorAlert.ErrorAlertBuilder pTrack) {
        //empty
    }

    @Override
    public void onEvent(final MediaStats2 pCommand) {
        //empty
    }

    @Override
    public void onErrorEvent(final app.media.stats2.MediaStats2 pError,
            final MediaStats2 pCommand) {
        //empty
    }

    @Override
    public void onSubtitles(final List<AudioTrackKey> pCommand,
            final AudioTrackKey pError) {
        //empty
    }

    @Override
    public void onMetadata(final String pStreamType, final long pSessionDuration,
            final String pContentCapability) {
        //empty
    }

    @Override
    public void onDrmData(final byte[] pDRMQueryUrl) {
        //empty
    }

    @Override
    public void onBitrate(final int pFrameBitrate) {
        //empty
    }

    @Override
    public void onPrepared() {
        //empty
    }

    @Override
    public void onStarted() {
        //empty
    }

    @Override
    public void onPaused() {
        //empty
    }

    @Override
    public void onResumed() {
        //empty
    }

    @Override
    public void onStopped() {
        //empty
    }

    @Override
    public void onBuffering() {
        //empty
    }

    @Override
    public void onCompleted() {
        //empty
    }

    @Override
    public void onPlaybackPositionUpdate(final long pMillis) {
        //empty
    }
}
