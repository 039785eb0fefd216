/*
 * Passes playback when the session's media is live, a recording or an external URL, or when
 * MediaSupport does not report the VOD media class as unsupported by the current app version. The
 * check is non-blocking, so in PlaybackChecker.runCheck a false result fails at once with type 6
 * and never reaches the fallback.
 */
package app.playback.checks.rules;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.constants.MediaConstants;

import app.content.MediaSupport;
import app.playback.session.PlaybackSessionModel;

import rx.Observable;

public class AppVersionCheck implements CheckRule {
  public PlaybackSessionModel request;

  public AppVersionCheck(PlaybackSessionModel request) {
    this.request = request;
  }

  @Override
  public Observable<Boolean> evaluate() {
    // Live, recording and external URL media skip the media-class test and pass.
    if(request.mediaType == MediaConstants.MEDIA_TYPE.LIVE || request.mediaType == MediaConstants.MEDIA_TYPE.RECORDING ||
        request.mediaType == MediaConstants.MEDIA_TYPE.EXTERNAL_URL) {
      return Observable.just(true);
    }
    ContentData currentContent = request.getCurrentContent();
    // Without current content or VOD data there is no media class to test, so the check fails.
    if(currentContent != null && currentContent.vod != null) {

      // Only the exact "by Current App Version" status fails; any other status passes, including
      // other unsupported ones.
      return Observable.just(!MediaSupport.getInstance().getSupportStatus(currentContent.vod.media_class).equals("media class not supported by Current App Version"));
    } else {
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
    return 6;
  }
}
