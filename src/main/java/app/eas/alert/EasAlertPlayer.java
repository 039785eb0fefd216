/*
 * Plays a local audio file once through an AsyncPlayer, which does its playback on its own thread.
 */
package app.eas.alert;

import android.content.Context;
import android.media.AsyncPlayer;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import java.io.File;

import rx.Emitter;

public class EasAlertPlayer {
    public final AsyncPlayer player = new AsyncPlayer("EASAlert");

    public void playFile(final Context c, File f, Emitter e) {
        // API 23 and up pass media/speech AudioAttributes, while older releases use the music
        // stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioAttributes a = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            player.play(c, Uri.fromFile(f), false, a);
        } else {
            player.play(c, Uri.fromFile(f), false, AudioManager.STREAM_MUSIC);
        }
        // The emitter completes as soon as playback is queued, not when the audio ends.
        e.onCompleted();
    }
}
