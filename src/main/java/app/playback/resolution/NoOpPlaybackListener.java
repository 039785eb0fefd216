package app.playback.resolution;

import app.captions.PlaybackListener;
import app.playback.stats.PlaybackStats;
import app.player.stats.MediaStats;
import app.track.model.AudioTrackKey;
import app.ui.dialog.ErrorAlertDialog;

import java.util.List;

/**
 * Every callback is empty. Registering this listener drops status, track, error, subtitle, DRM,
 * bitrate and position events without side effects, and holds no state.
 */
public class NoOpPlaybackListener implements PlaybackListener {

    @Override
    public void onStatusChanged(final int pStatus) {
        //empty
    }

    @Override
    public void onTrackSelected(final ErrorAlertDialog.Builder pTrack) {
        //empty
    }

    @Override
    public void onEvent(final PlaybackStats pCommand) {
        //empty
    }

    @Override
    public void onErrorEvent(final MediaStats pError,
            final PlaybackStats pCommand) {
        //empty
    }

    @Override
    public void onSubtitles(final List<AudioTrackKey> pCommand,
            final AudioTrackKey pError) {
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
