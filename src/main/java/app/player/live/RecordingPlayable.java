/*
 * Wraps a full-details Recording as playback parameters. RecordingBuilder picks the aspect ratio
 * and channel id and rejects recordings without playback data. The constructor then copies the
 * builder's values and reads the recording's start and end from RecordingUtils. The content URL is
 * the only mutable part and is filled in later through setContentUrl, while getStreamUrl answers
 * with the media id.
 */
package app.player.live;

import android.content.Context;

import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.Recording;

import d.a.a.a.b.epg.ChannelItem;
import app.captions.PlayableItem;
import app.track.model.StringUtils;

/**
 * Defines a class for obtaining playback parameters for Recordings
 */
public class RecordingPlayable extends BasePlayableParams implements PlayableItem {

  public final Recording recording;
  public final long startTime;
  public final long endTime;
  public final boolean autoPlay;
  public final String channelId2;
  public final String recordingUid;

  /**
   * Null until setContentUrl is called; getContentUrl returns it as stored.
   */
  public String streamUrl;

  public RecordingPlayable(RecordingBuilder builder) {
    super(builder);
    recording = builder.recording;
    recordingUid = recording.rec_uid;
    autoPlay = builder.multiAudio;
    channelId2 = builder.channelId;
    // Start and end are read once and kept in final fields, so later changes to the recording do
    // not move them.
    RecordingUtils.TimeRange range = RecordingUtils.instance.getRecordingTimeRange(recording);
    startTime = range.getStart();
    endTime = range.getEnd();
  }

  @Override public String getContentUrl() {
    return streamUrl;
  }

  @Override public void setContentUrl(String url) {
    this.streamUrl = url;
  }

  @Override public String getContentId() {
    return recording.netpvr_shard_id;
  }

  @Override public String getMediaId() {
    return recording.media_id;
  }

  /** As for live, the stream is named by the media id. */
  @Override public String getStreamUrl() {
    return getMediaId();
  }

  @Override public MediaConstants.MEDIA_TYPE getMediaType() {
    return MediaConstants.MEDIA_TYPE.RECORDING;
  }

  @Override public long getStartTime() {
    return startTime;
  }

  @Override public long getDuration() {
    // Derived from the cached range: a start of 1000 and an end of 4600 give 3600, in whatever
    // unit RecordingUtils uses.
    return endTime - startTime;
  }

  @Override public long getEndTime() {
    return endTime;
  }

  @Override public boolean isLive() {
    return autoPlay;
  }

  @Override public String getChannelId() {
    return recordingUid;
  }

  @Override public String getTitle() {
    return channelId2;
  }

  @Override public String getId() {
    return recording.id;
  }

  public static class RecordingBuilder extends PlayableParamsBuilder<RecordingBuilder> {
    public final String channelId;
    public final Recording recording;

    public boolean multiAudio = false;

    public RecordingBuilder(Context context, ChannelItem channelData, Recording recording) {
      // The aspect ratio falls back from the recording to the channel and then to "16x9". With an
      // empty recording ratio and a channel ratio of "4x3" the result is "4x3", and a null
      // channelData goes straight to the default.
      super(RecordingBuilder.class, context, MediaConstants.MEDIA_TYPE.RECORDING,
          StringUtils.isNotEmpty(recording.media_aspect_ratio) ? recording.media_aspect_ratio
              : (channelData != null && StringUtils.isNotEmpty(channelData.aspectRatio)) ? channelData.aspectRatio
                  : "16x9");
      this.recording = recording;
      // Checked right after the super call, so no builder is returned for a recording that
      // RecordingUtils rejects.
      if (!RecordingUtils.instance.isValidRecording(recording)) {
        throw new IllegalArgumentException(
            "Recording does not contain necessary data for playback. Are you using recording "
                + "details DTO?");
      }
      // backend_channel_id wins when it is non-empty; otherwise channel_id is used.
      this.channelId = StringUtils.isNotEmpty(recording.backend_channel_id) ? recording.backend_channel_id
          : recording.channel_id;
    }
  }
}
