package app.base;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the device platform offers, read once from the package manager.
 */
public class PlatformConfig {

  /**
   * True on devices that declare the leanback (TV) feature. There the playback overlay drives
   * scrubbing through the focused seek bar's own progress changes.
   */
  public final boolean leanbackSeekBar;

  public PlatformConfig(Context context) {
    leanbackSeekBar = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
  }

  public boolean isLeanbackSeekBar() {
    return leanbackSeekBar;
  }
}
