/*
 * Relays a seek bar's change events to the listener held by the RangedSeekBar, refreshing its
 * range bounds first on each progress change.
 */
package app.image;

import android.widget.SeekBar;

import com.symerex.client.connect.core.ui.RangedSeekBar;

public class RangedSeekBarListener
    implements SeekBar.OnSeekBarChangeListener {

  public final RangedSeekBar rangedSeekBar;

  public RangedSeekBarListener(RangedSeekBar rangedSeekBar) {
    this.rangedSeekBar = rangedSeekBar;
  }


  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    RangedSeekBar.refreshRangeBounds(rangedSeekBar);

    // The accessibility flag is one-shot: the next progress change clears it and is reported as
    // user-initiated, even if the framework said otherwise.
    if (rangedSeekBar.seekingByAccessibility) {
      rangedSeekBar.seekingByAccessibility = false;
      fromUser = true;
    }

    // Each relay is skipped when the RangedSeekBar has no listener set.
    if (rangedSeekBar.onSeekBarChangeListener != null) {
      rangedSeekBar.onSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    if (rangedSeekBar.onSeekBarChangeListener != null) {
      rangedSeekBar.onSeekBarChangeListener.onStartTrackingTouch(seekBar);
    }
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    if (rangedSeekBar.onSeekBarChangeListener != null) {
      rangedSeekBar.onSeekBarChangeListener.onStopTrackingTouch(seekBar);
    }
  }

}
