/*
 * Passes when the device is connected on any network type other than 2G. Otherwise it fails with
 * type 9, and because it is non-blocking there is no fallback.
 */
package app.playback.checks.rules;

import android.content.Context;

import com.symerex.client.util.NetworkType;
import com.symerex.client.util.NetworkUtil;

import rx.Observable;

public class NetworkCheck implements CheckRule {
  public Context context;

  public NetworkCheck(Context context) {
    this.context = context;
  }

  @Override
  public Observable<Boolean> evaluate() {
    // A disconnected device fails before any network info is read.
    if (!NetworkUtil.isConnected(context)) {
      return Observable.just(false);
    } else {
      NetworkType networkType = NetworkUtil.getNetworkInfo(context).type;
      // Only 2G fails; every other type passes.
      return Observable.just((networkType != NetworkType._2G));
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
    return 9;
  }
}
