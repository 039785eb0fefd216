/*
 * Passes playback when the session's media is live, a recording or an external URL, or when
 * MediaSupport reports the VOD media class as supported at all and by the OS. It differs from
 * AppVersionCheck only in which status strings fail. The check is non-blocking and fails with type
 * 5.
 */
package app.playback.checks.rules;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.constants.MediaConstants;

import app.content.MediaSupport;
import app.playback.session.PlaybackSessionModel;

import rx.Observable;

public class MediaSupportCheck implements CheckRule {
  public PlaybackSessionModel request;

  public MediaSupportCheck(PlaybackSessionModel request) {
    this.request = request;
  }

  @Override
  public Observable<Boolean> evaluate() {
    // These media types skip the media-class test and pass.
    if(request.mediaType == MediaConstants.MEDIA_TYPE.LIVE || request.mediaType == MediaConstants.MEDIA_TYPE.RECORDING ||
        request.mediaType == MediaConstants.MEDIA_TYPE.EXTERNAL_URL) {
      return Observable.just(true);
    }
    ContentData currentContent = request.getCurrentContent();
    if(currentContent != null && currentContent.vod != null) {
      String supportStatus = MediaSupport.getInstance().getSupportStatus(currentContent.vod.media_class);
      // For example, a "not supported by Current App Version" status passes here, because only the
      // "at all" and "by OS" statuses fail this check.
      boolean state = supportStatus.equals("media class not supported at all") == false && supportStatus.equals("media class not supported by OS") == false;
      return Observable.just(state);
    } else {
      // No current content or no VOD data means a failure.
      return Observable.just(false);
    }
  }

  @Override
  public Observable<Boolean> evaluateFallback() {
    return Observable.just(false);
  }

  @Override
  public boolean isBlocking() {
    return false;
  }

  @Override
  public int getType() {
    return 5;
  }
}
