/*
 * Shared playback options for the parameter builders, with setters that return the concrete
 * builder type so chained calls keep the subclass API.
 */
package app.player.live;

import com.symerex.client.connect.core.media.PlayableParams;

import app.player.policy.ImageSource;

/**
 * Base builder whose setters return the concrete builder subclass.
 */
public abstract class PlayableBuilder<B extends PlayableBuilder> {
  public final Class<? extends B> subclassType;
  public boolean autoPlay = true;
  public ImageSource listener;
  public boolean enabled = true;
  public boolean dirty = false;
  public String sourceName;
  public PlayableParams.PreferredDecoder preferredDecoder =
      PlayableParams.PreferredDecoder.HARDWARE;

  public PlayableBuilder(Class<? extends B> subclassType) {
    this.subclassType = subclassType;

    // Rejects a class that is neither the runtime class nor one of its subclasses; a
    // RecordingBuilder passing RecordingBuilder.class passes.
    if (!getClass().isAssignableFrom(subclassType)) {
      throw new IllegalArgumentException(new StringBuilder("Using this pattern in "
          + "error.  This instance should be of the specified subclass ")
          .append(subclassType.getSimpleName())
          .toString());
    }
  }

  public B setAutoPlay(boolean autoPlay) {
    this.autoPlay = autoPlay;
    // Casting to subclassType lets callers chain subclass setters after this one.
    return subclassType.cast(this);
  }
}
