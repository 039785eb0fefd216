package app.media.stats;

import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Holds playback statistics (per stream). */
public class MediaStats2 {
  /** Last time when we got the last event. */
  public long lastEventTime = -1;
  /** The network label. */
  public String networkLabel = "NA";
  /** The access network. */
  public String accessNetwork = "NA";
  /** Start time in epoch milliseconds media. */
  public long startTime = 0;
  /** End time. */
  public long endTime = 0;
  /** Buffering durations (in milliseconds). */
  public List<Long> bufferingDurations = Collections.synchronizedList(new ArrayList<>());
  /** Pause durations (in milliseconds). */
  public List<Long> pauseDurations = Collections.synchronizedList(new ArrayList<>());
  /** Player type. */
  public String playerType = MediaConstants.MEDIA_PLAYER.NATIVE.name();
  /** Decoder type. */
  public String decoderType = MediaConstants.MEDIA_DECODER.NATIVE.name();
  /** Error counts, by key. */
  public Map<String, Integer> errorCounts = new HashMap<>();
  /** Retry count. */
  public int retryCount = 0;
  /** Event durations, by key. */
  public Map<String, Long> eventDurations = new HashMap<>();
  /** The bitrate (Kbps). */
  public long bitrate = 0;
  /** Number of frames that were dropped. */
  public long droppedFrames = 0;
  /** Time of last stall time (in milliseconds). */
  public long lastStallTime = -1;
  /** The media URL being played. */
  public String url = "NA";
  /** The video format. */
  public String videoFormat = "NA";
  /** The audio format. */
  public String audioFormat = "NA";
  /** Stream-info reports seen, by video variant. */
  public Map<String, Integer> variantCounts = new HashMap<>();
  /** First reported bitrate, by video variant. */
  public Map<String, Long> variantBitrates = new HashMap<>();
  /** Number of stream-info reports. */
  public int statsUpdates = 0;
  /** Highest video bitrate seen; networkLabel names its variant. */
  public long topBitrate = 0;

  /** Creates a human readable bitrate - in either Kbps or Mbps. */
  public String formatBitrate() {
    // Values above 1000 Kbps show in Mbps with two decimals, e.g. 2500 gives "2.50 Mbps". Exactly
    // 1000 stays "1000 Kbps". The format uses the default locale, so the decimal separator can
    // vary.
    return (bitrate > 1000) ? String.format("%.2f Mbps", (bitrate / 1000d)) : String.format("%d Kbps", bitrate);
  }

  /** Returns the total number of times of buffering. */
  public int getBufferingCount() {
    return bufferingDurations.size();
  }

  /**
   * Sum of all buffering durations in milliseconds; an empty list gives 0.
   */
  public long getTotalBufferingTime() {
    long duration;
    long count = 0;
    if (!bufferingDurations.isEmpty()) {
      // Each element is unboxed, so a null entry throws NullPointerException.
      for (long val : bufferingDurations) {
        count += val;
      }

      duration = count;
    } else {
      duration = 0;
    }

    return duration;
  }

  /**
   * Sum of all pause durations in milliseconds; an empty list gives 0, and a null entry throws
   * while unboxing.
   */
  public long getTotalPauseTime() {
    long duration;
    long count = 0;
    if (!pauseDurations.isEmpty()) {
      for (long val : pauseDurations) {
        count += val;
      }

      duration = count;
    } else {
      duration = 0;
    }

    return duration;
  }
}
