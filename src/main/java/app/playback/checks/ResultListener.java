package app.playback.checks;

/**
 * Callback that receives an integer result.
 */
public interface ResultListener {
  /**
   * Receives a single int; the interface sets no range for it.
   */
  void onValue(final int result);
}
