/*
 * Waits on the media controller until loading ends, meaning playback reaches the error, playing or
 * stopped state. It then unregisters itself and completes the emitter it was given.
 * WaitForLoadingAction creates it only when the session extras report LOADING; the action argument
 * is not stored.
 */
package app.channel.switching;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import rx.Emitter;

public class PlaybackWaitCallback extends MediaControllerCompat.Callback {

    public final  MediaControllerCompat controller;
    public final  Emitter emitter;
    public PlaybackWaitCallback(WaitForLoadingAction waitForLoadingAction, MediaControllerCompat controller, Emitter emitter) {
        this.controller = controller;
        this.emitter = emitter;
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
        // Loading has ended once playback is in error, playing or stopped.
        boolean haveFrame =
            playbackState.getState() == PlaybackStateCompat.STATE_ERROR ||
                playbackState.getState() == PlaybackStateCompat.STATE_PLAYING ||
                playbackState.getState() == PlaybackStateCompat.STATE_STOPPED;

        if (haveFrame) {

            // Stop listening once loading has ended
            controller.unregisterCallback(this);
            // The callback is unregistered before completing the emitter, so later state changes
            // cannot reach this emitter.
            emitter.onCompleted();
        }
    }
}
