/*
 * Shows a non-EAN alert screen. On start it mutes live TV or pauses media, shows the alert title,
 * plays the alert WAV if there is one, and then dismisses itself. onStart drives the sequence.
 * When the alert has no file, a constant false is used; otherwise playAlert emits true after
 * playback. Either value feeds scheduleDismiss. A false value holds the screen until 30 seconds
 * after startTime, while true dismisses at once. On dismissal it undoes the mute or pause, calls
 * listener.onComplete and pops the fragment. Every key handled here is consumed while the screen
 * is shown.
 */
package app.eas.alert;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import rx.Completable;
import rx.Observable;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.analytics.RemoteLogHub;
import app.captions.MediaSessionManager;
import app.captions.PlaybackAlerts;
import app.media.session.CustomActions;
import app.media.session.PlaybackStateListener;
import app.animation.LayoutIds;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.tv.mainmenu.BaseFragment;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Emitter;
import rx.internal.util.ScalarSynchronousObservable;
import rx.schedulers.Schedulers;

/**
 * Non-ean alert fragment.
 *
 */
public class AlertFragment extends BaseFragment {

    /**
     * Log tag for the remote log entries written when playback completes or fails.
     */
    public static final String TAG = AlertFragment.class.getSimpleName();

    /**
     * PlaybackListener
     */
    public PlaybackListener listener;

    /**
     * Alert sound
     */
    public AlertSound alert;

    /**
     * TextView component used for
     * rendering human-readable text info.
     */
    public TextView messageView;

    /**
     * Audio playback.
     */
    public EasAlertPlayer player;

    /**
     * Media controller used. Required to properly
     * update muted state.
     */
    public MediaControllerCompat mediaController;

    /**
     * MediaControllerCompat callback used to handle playing callbacks.
     */
    public MediaControllerCompat.Callback callback;

    /**
     * Fragment start time.
     */
    public long startTime;

    /**
     * Listener.
     */
    public interface PlaybackListener {

        /**
         * Called when the alert screen is dismissed.
         */
        void onComplete();
    }

    /**
     * Inflates the alert layout and keeps the message TextView so onStart can write the alert
     * title into it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds.non_ean_alert_layout, container, false);

        this.messageView = (TextView) view.findViewById(ViewIds.txt_non_ean_alert_msg);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // get current time in seconds
        startTime = SystemClock.uptimeMillis() / 1000;

        // The controller is read again on every start. When it is null, callback registration and
        // the pause step are skipped, but the live-TV mute still runs.
        mediaController = MediaSessionManager.getInstance().mediaController;

        // The listener is registered only when the current state is not 3. It is stored in both
        // CustomActions.sessionCallback and callback so that onStop can unregister the same
        // instance.
        if (mediaController != null && mediaController.getPlaybackState().getState() != 3) {
            // Using a main-looper Handler makes the session callbacks run on the UI thread.
            mediaController.registerCallback(CustomActions.sessionCallback =
                            new PlaybackStateListener(mediaController),
                    new Handler(Looper.getMainLooper()));
            callback = CustomActions.sessionCallback;
        }

        // mute live tv, otherwise pause playing or buffering media
        if (PlaybackAlerts.isPlayingLive()) {
            CustomActions.setMuted(mediaController, true);
        } else if (mediaController != null &&
                (mediaController.getPlaybackState().getState() == 3 ||
                        mediaController.getPlaybackState().getState() == 6)) {
            // Only states 3 and 6 are paused here. scheduleDismiss later calls play only if the
            // state then reads 2.
            mediaController.getTransportControls().pause();
        }

        if (alert != null) {
            messageView.setText(alert.title);
        }

        if (alert != null) {

            // With no file, false is emitted at once, so the dismiss waits out the minimum display
            // time. With a file, playAlert emits true once playback and its duration timer are
            // done.
            final Observable<Boolean> observable = (alert.file == null) ?
                    ScalarSynchronousObservable.<Boolean>create(false) :
                    playAlert(getContext(), alert.file);

            // The result is observed on the main thread because scheduleDismiss ends up changing
            // playback and UI state.
            observable.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe((silent) -> {

                        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG,
                                "WAV file playback completed", new Object[0]);
                        scheduleDismiss(silent);

                    }, (error) -> {

                        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR,
                                "Error while playing wav file", new Object[0]);
                        // Errors take the non-silent path, so the screen still stays until 30
                        // seconds after start.
                        scheduleDismiss(false);
                    }
            );
        }
    }

    /**
     * Stops the alert sound if playAlert created a player, and unregisters the callback kept from
     * onStart. callback is null if no registration ever happened.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (player != null) {
            player.player.stop();
        }

        if ((mediaController != null && callback != null)) {
            mediaController.unregisterCallback(callback);
        }
    }

    @Override
    public String getScreenName() {
        return "EAS";
    }

    /**
     * Returning true consumes every playback key, so media keys cannot act while the alert is up.
     */
    @Override
    public boolean onPlaybackKey(KeyEvent event) {
        return true;
    }

    /**
     * Every key-up is consumed as well, so navigation keys cannot leave the alert screen early.
     */
    @Override
    public boolean onKeyUp(KeyEvent event) {

        // alert screen keys are locked
        return true;
    }

    /**
     * Plays the wav file for its duration and then emits true;
     * emits true right away when the file has no playable duration.
     */
    private Observable<Boolean> playAlert(Context context,
                                 File file) {

        final EasAlertPlayer alertPlayer = new EasAlertPlayer();
        // Stored in player so that onStop can stop the sound if the fragment leaves before
        // playback ends.
        player = alertPlayer;

        RemoteLogHub.getInstance().logDebug("WAVPlayer", "playWAVFile - {}", file.getName());
        // This MediaPlayer exists only to read the file's duration and is released right after.
        // Actual playback goes through alertPlayer.
        final MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.parse(file.getAbsolutePath()));

        Completable completable;
        if (mediaPlayer != null) {
            final long duration = mediaPlayer.getDuration();
            mediaPlayer.release();
            RemoteLogHub.getInstance().logDebug("WAVPlayer", "duration = {}", duration);

            // Example: for a 12000 ms file, once the playback observable completes, a 12000 ms
            // timer runs on the computation scheduler and then the player is stopped.
            // onErrorComplete turns an error in either step into completion, so the stop still
            // runs.
            if (duration > 0) {
                final Observable playback = Observable.create(emitter -> alertPlayer.playFile(context, file, (Emitter) emitter),
                        Emitter.BackpressureMode.NONE);
                completable = Completable.fromObservable(playback)
                        .andThen(Completable.timer(duration, TimeUnit.MILLISECONDS, Schedulers.computation()))
                        .onErrorComplete()
                        .andThen(Completable.fromAction(alertPlayer.player::stop));
            } else {
                completable = Completable.complete();
            }
        } else {
            // A file MediaPlayer cannot open skips playback but still ends in true, which
            // dismisses with no minimum wait. The same happens for a duration of 0 or less.
            completable = Completable.complete();
        }

        return completable.andThen(ScalarSynchronousObservable.<Boolean>create(true));
    }

    /**
     * Schedules alert screen exit.
     */
    public final void scheduleDismiss(final boolean silent) {
        Completable observable;

        if (!silent) {
            final long now = SystemClock.uptimeMillis() / 1000;
            final long MIN_PLAY_DELAY = 30;
            // This is the time left to the 30-second minimum, in whole seconds since startTime.
            // For example, a start at 100 s and a call at 112 s gives 30 - 12 = 18 s. After 30 s
            // or more it clamps to 0.
            final long rest = Math.max(0, MIN_PLAY_DELAY - (now - startTime));

            observable = Completable.fromObservable(Observable.timer(rest, TimeUnit.SECONDS));
        }
        else {
            observable = Completable.complete();
        }

        // On completion, on the main thread, this restores what onStart changed, notifies the
        // listener and pops this screen.
        observable.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnCompleted(() -> {

            // unmute live tv, otherwise resume paused media
            if (PlaybackAlerts.isPlayingLive()) {
                CustomActions.setMuted(mediaController, false);

            }
            else if (mediaController != null && mediaController.getPlaybackState().getState() == 2) {
                // Media is resumed only if its state is 2 at this moment, whatever happened to it
                // after the pause in onStart.
                mediaController.getTransportControls().play();
            }

            // listener is called without a null check, so it must be set before the dismiss runs.
            listener.onComplete();
            ((UiFlowNavigator) uiFragmentInterface).doPop(true);
        }).subscribe();

    }
}
