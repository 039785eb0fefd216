/*
 * Singleton Action1 that casts its argument to PlaybackStateCompat and otherwise ignores it; the
 * private constructor keeps INSTANCE the only instance.
 */
package app.channel.switching;

import android.support.v4.media.session.PlaybackStateCompat;

import rx.functions.Action1;

/**
 * Action that ignores the playback state it receives.
 */
public final class NoopAction1 implements Action1 {

  public static final NoopAction1 INSTANCE = new NoopAction1();

  private NoopAction1() {
  }

  @Override public final void call(Object t) {
    PlaybackStateCompat state = (PlaybackStateCompat) t;
  }
}
