/*
 * Gates playback on whether the user is at home. Outside the home it defers to
 * ReceiverOwner.isPlayableNow for the content. A recording that lacks program data errors instead
 * of emitting false. runCheck then fails with that IllegalArgumentException rather than a
 * PlaybackException of type 15.
 */
package app.playback.checks.rules;

import com.symerex.client.connect.core.datasources.ContentData;

import app.captions.ReceiverOwner;
import app.analytics.RemoteLogHub;
import app.content.AppUtils;

import rx.Observable;

public class HomeCheck implements CheckRule {
  public ContentData content;

  public HomeCheck(ContentData content) {
    this.content = content;
  }

  @Override
  public Observable<Boolean> evaluate() {

    ((RemoteLogHub.PlaybackLogger) RemoteLogHub.playbackLogger()).log("In / out of home check");

    if (content.dataType == ContentData.Type.INDIVIDUAL_RECORDING) {
      if (content.program == null) {
        // Emitted as an error before the home test, so no fallback is considered.
        return Observable.error(new IllegalArgumentException("Program data must be available for Recordings"));
      }
    }

    boolean state;
    // Users at home always pass, without the content being consulted.
    if (!AppUtils.isUserOutOfHome()) {
      state = true;
    } else {
      state = ReceiverOwner.isPlayableNow(content);
    }
    return Observable.just(state);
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
    return 15;
  }
}
