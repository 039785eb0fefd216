/*
 * Listens to a media controller, sends every playback state to an Rx emitter, and reacts to three
 * of those states. Playing sets the playing flag and, when there is a seek bar and program data,
 * shows the bar with the program duration as its maximum. An error either restarts the session
 * with the software decoder or completes the emitter. Stopped clears the flag.
 */
package app.channel.switching;

import android.net.Uri;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.SeekBar;

import app.media.session.PlaybackOptions;
import app.media.session.PlaybackSession;
import app.playback.session.PlaybackSessionModel;

import com.symerex.client.connect.core.media.PlayableParams;
import com.symerex.client.rest.data.ProgramData;

import rx.Emitter;

/**
 * Forwards playback state changes to an emitter and keeps a {@link SeekBar} in sync.
 */
public class PlaybackStateListener extends MediaControllerCompat.Callback {

  public final SeekBar seekBar;
  public final PlaybackSession player;
  public final PlaybackOptions playbackParams;
  public final Uri uri;
  public final Emitter emitter;

  public boolean playing = false;

  public PlaybackStateListener(CardImageLoader images, Emitter emitter, SeekBar view,
      PlaybackSession player, PlaybackOptions options, Uri uri) {
    this.emitter = emitter;
    seekBar = view;
    this.player = player;
    playbackParams = options;
    this.uri = uri;
  }

  @Override public void onPlaybackStateChanged(PlaybackStateCompat state) {
    // Each state reaches the emitter before the switch runs, so subscribers see error states even
    // when playback is retried.
    emitter.onNext(state);
    switch (state.getState()) {
      case PlaybackStateCompat.STATE_PLAYING:
        playing = true;

        // Show the program duration and the position on the seek bar, if there is one.
        if (seekBar != null) {
          PlaybackSessionModel currentSession = player.sessionModel;
          long positionMillis = state.getPosition();

          // A negative position means the position is unknown, so the bar is left unchanged.
          if ((currentSession != null) && (currentSession.getProgramData() != null) &&
              (positionMillis >= 0)) {
            ProgramData program = currentSession.getProgramData();
            seekBar.setMax((int) program.duration);
            seekBar.setProgress((int) positionMillis / 1000);
            seekBar.setVisibility(View.VISIBLE);
          }
        }
        break;

      case PlaybackStateCompat.STATE_ERROR:
        playing = false;
        // Masking with 0xffffffffL reads the int error code as unsigned, so a negative int matches
        // its 32-bit long form.
        long rawCode = state.getErrorCode() & 0xffffffffL;
        if ((playbackParams.preferredDecoder == PlayableParams.PreferredDecoder.HARDWARE) &&
            (rawCode == 0x80020001L)) {
          // Retry with the software decoder after this hardware decoder error.
          CardImageLoader.hardwareDecoderEnabled = false;
          // Once the options are switched to SOFTWARE this branch cannot match again, so a second
          // error completes the emitter.
          playbackParams.preferredDecoder = PlayableParams.PreferredDecoder.SOFTWARE;

          player.authorizeAndStart(uri, playbackParams);
        } else {
          emitter.onCompleted();
        }
        break;

      case PlaybackStateCompat.STATE_STOPPED:
        if (playing) {
          playing = false;
        }
        break;
    }
  }
}
