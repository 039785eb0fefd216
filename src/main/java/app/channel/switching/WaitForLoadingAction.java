package app.channel.switching;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import rx.functions.Action1;

import app.captions.MediaSessionManager;

import rx.Emitter;

/**
 * Completes the emitter once the current media session is no longer loading.
 */
public class WaitForLoadingAction implements Action1{

    public WaitForLoadingAction(PlaybackHelper playbackHelper){
        // We don't need the playbackHelper reference
    }

    @Override
    public void call(Object obj) {
        // The argument must be an Emitter; any other type fails the cast.
        Emitter emitter = (Emitter) obj;
        MediaControllerCompat controllerCompat = MediaSessionManager.getInstance().mediaController;
        if (controllerCompat==null) {
            // We can't wait on a frame if we don't have a controller
            emitter.onCompleted();
            return;
        }

        PlaybackStateCompat stateCompat = controllerCompat.getPlaybackState();
        Bundle extras = stateCompat.getExtras();
        // Only an explicit true "LOADING" extra counts as loading. Missing extras or a missing key
        // mean there is nothing to wait for.
        boolean loading = extras != null && extras.getBoolean("LOADING", false);

        if (!loading) {
            // Nothing to wait for if we were not loading.
            emitter.onCompleted();
        } else {
            // Add a callback to wait until loading has ended.
            controllerCompat.registerCallback(new PlaybackWaitCallback(this, controllerCompat, emitter), null);
        }
    }
}
