/*
 * Times pause and buffering spans in server milliseconds: start() and setBufferStart() stamp a
 * start only while the field is 0, and stop() adds the elapsed time to bitrateStats, then resets
 * the field to 0.
 */
package app.media.stats

import app.subscribe.TimeUtil

internal class PlaybackTimer {

  @JvmField var bitrateStats: MediaStats2? = null
  private var bufferStart = 0L
  @JvmField var pauseStart = 0L
  @JvmField var seekStart = 0L

  fun start() {
    // Record start times
    if (pauseStart == 0L) {
      pauseStart = TimeUtil.serverNowMillis()
    }
    if (bufferStart == 0L) {
      bufferStart = TimeUtil.serverNowMillis()
    }
  }

  /**
   * Starts buffer timing only; a repeated call keeps the first timestamp.
   */
  fun setBufferStart() {
    if (bufferStart == 0L) {
      bufferStart = TimeUtil.serverNowMillis()
    }
  }

  fun stop() {
    // Record stop and measure duration
    val currentStats = bitrateStats
    // With bitrateStats null, stop() records nothing and leaves both stamps set, so a later stop()
    // still measures from the first stamp; e.g. 1000 stopped at 1500 adds 500.
    if (currentStats != null) {
      if (pauseStart > 0L) {
        val d = TimeUtil.serverNowMillis() - pauseStart
        currentStats.pauseDurations.add(d)
        pauseStart = 0L
      }
      if (bufferStart > 0L) {
        val d = TimeUtil.serverNowMillis() - bufferStart
        currentStats.bufferingDurations.add(d)
        bufferStart = 0L
      }
    }
  }
}
