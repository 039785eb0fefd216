package app.base;

/**
 * Counts the screens that keep the home menu closed. A long press of the center key opens the
 * home menu only while nothing blocks it.
 */
public class HomeMenuBlocker {

  public int blockCount;

  public void block() {
    blockCount++;
  }

  /**
   * An unblock without a matching block is ignored, so the count never goes below zero.
   */
  public void unblock() {
    if (blockCount > 0) {
      blockCount--;
    }
  }

  public boolean isBlocking() {
    return blockCount > 0;
  }
}
