/*
 * Wraps VOD metadata as playback parameters. VodBuilder is the only way to create one: it passes
 * the item's aspect ratio to the base builder and hands itself to the private constructor in
 * build().
 */
package app.player.live;

import android.content.Context;

import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.rest.data.VideoOnDemandData;

/**
 * Defines a wrapper class for obtaining playback parameters for VOD.
 */
public class VodPlayable extends BasePlayableParams {

  public final VideoOnDemandData vodData;

  private VodPlayable(VodBuilder builder) {
    super(builder);
    vodData = builder.vodData;
  }

  @Override public String getMediaId() {
    return vodData.media_id;
  }

  @Override public MediaConstants.MEDIA_TYPE getMediaType() {
    return MediaConstants.MEDIA_TYPE.VOD;
  }

  /** As for live, the stream is named by the media id. */
  @Override public String getStreamUrl() {
    return getMediaId();
  }

  @Override public String getType() {
    // Reports the aspect ratio, the same value VodBuilder gave the base builder.
    return vodData.media_aspect_ratio;
  }

  public static class VodBuilder extends PlayableParamsBuilder<VodBuilder> {
    public final VideoOnDemandData vodData;

    public VodBuilder(Context context, VideoOnDemandData data) {
      // No fallback is applied here: the item's media_aspect_ratio is passed as given.
      super(VodBuilder.class, context, MediaConstants.MEDIA_TYPE.VOD,
          data.media_aspect_ratio);
      this.vodData = data;
    }

    public VodPlayable build() {
      return new VodPlayable(this);
    }
  }
}
