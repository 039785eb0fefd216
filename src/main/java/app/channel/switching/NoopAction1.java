package app.channel.switching;

import android.support.v4.media.session.PlaybackStateCompat;

import c0.e0.b;

/**
 * Action that ignores the playback state it receives.
 */
public final class NoopAction1 implements b {

  public static final NoopAction1 INSTANCE = new NoopAction1();

  private NoopAction1() {
  }

  /**
   * The cast means a non-null argument of another type throws ClassCastException.
   */
  @Override public final void call(Object t) {
    PlaybackStateCompat state = (PlaybackStateCompat) t;
  }
}
