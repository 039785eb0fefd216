/*
 * Holds the statistics of one playback as public mutable fields, each written to JSON under its
 * SerializedName key. Callers fill it step by step: setEndReason, updateCount for each trick-play
 * action, update with the player's figures, and updateMediaStartedTimestamp at start.
 * resetMediaStatsInfo returns every field to its initial value, so one instance can be reused.
 * equals and hashCode compare all sixteen fields.
 */
package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;

import app.analytics.CachedJsonObject;
import app.media.stats.MediaStats2;
import app.subscribe.TimeUtil;

import java.util.Objects;

/**
 * Analytics payload of the current playback's statistics: positions, end reason, trick-play counts
 * and the player's bitrate and buffering figures.
 */
public class MediaStats extends CachedJsonObject {

    /**
     * Initial value of the three counters; the long fields start at 0L instead, so only the
     * counters follow a change to this constant.
     */
    public static final int DEFAULT_INT = 0;
    /**
     * Marks a string field that nothing has set yet; resetMediaStatsInfo writes it back into all
     * five string fields.
     */
    public static final String DEFAULT_STRING = "NA";

    /** Why a playback ended; its name is what VideoEndReason carries. */
    public enum EndReason {
        USER,
        ERROR,
        SYSTEM_INTERRUPT,
        END_OF_MEDIA,
        PLAYBACK_NOT_ENDED
    }

    @SerializedName("video_end_reason")
    public String VideoEndReason = DEFAULT_STRING;

    @SerializedName("video_end_reason_detail")
    public String VideoEndReasonDetail = DEFAULT_STRING;

    @SerializedName("video_start_position")
    public String VideoStartPosition = DEFAULT_STRING;

    @SerializedName("video_last_position")
    public String VideoLastPosition = DEFAULT_STRING;

    @SerializedName("fast_forward_count")
    public int FastForwardCount = DEFAULT_INT;

    @SerializedName("rewind_count")
    public int RewindCount = DEFAULT_INT;

    @SerializedName("pause_count")
    public int PauseCount = DEFAULT_INT;

    @SerializedName("play_started_timestamp")
    public long PlayStartedTimestamp = 0L;

    @SerializedName("play_ended_timestamp")
    public long PlayEndedTimestamp = 0L;

    @SerializedName("media_last_timestamp")
    public long MediaLastTimestamp = 0L;

    @SerializedName("media_consumed_duration")
    public long MediaConsumedDurationSeconds = 0L;

    @SerializedName("bitrate")
    public long Bitrate = 0L;

    @SerializedName("dropped_frames")
    public long DroppedFrames = 0L;

    @SerializedName("network_type")
    public String NetworkLabel = DEFAULT_STRING;

    @SerializedName("buffering_duration_total")
    public long BufferingDurationTotalSeconds = 0L;

    @SerializedName("buffering_occurences")
    public int BufferingOccurrences = 0;

    /**
     * Kept as an instance method so that updateMediaStartedTimestamp reads the clock through it
     * and a subclass can override it.
     */
    public long getCurrentServerTimeMillis() {
        return TimeUtil.serverNowMillis();
    }

    public void setEndReason(EndReason reason, String detail) {
        // name() stores the constant's name, so END_OF_MEDIA is stored as "END_OF_MEDIA"; a null
        // reason throws NullPointerException here, before the detail is set.
        VideoEndReason = reason.name();
        // The detail is stored as given, so a null detail replaces "NA" with null.
        VideoEndReasonDetail = detail;
    }

    /**
     * Counts one trick-play action: "forward", "rewind" or "pause". Other names are ignored.
     */
    public void updateCount(String action) {
        // A switch on a String throws NullPointerException for a null action, and the match is
        // case-sensitive, so "Pause" falls through to default.
        switch (action) {
            case "forward":
                FastForwardCount++;
                break;
            case "rewind":
                RewindCount++;
                break;
            case "pause":
                PauseCount++;
                break;
            default:
                break;
        }
    }

    /**
     * Copies the player's figures for the current stream; a null stats object changes nothing.
     */
    public void update(MediaStats2 stats) {
        // Returning early keeps the earlier figures, or the defaults after a reset.
        if (stats == null) {
            return;
        }
        Bitrate = stats.bitrate;
        DroppedFrames = stats.droppedFrames;
        NetworkLabel = stats.networkLabel;
        // Integer division by 1000 drops the remainder, so a total of 2500 gives 2, and any total
        // under 1000 gives 0.
        BufferingDurationTotalSeconds = stats.getTotalBufferingTime() / 1000L;
        BufferingOccurrences = stats.getBufferingCount();
    }

    public void updateMediaStartedTimestamp() {
        // Stores the time from TimeUtil.serverNowMillis in milliseconds.
        PlayStartedTimestamp = getCurrentServerTimeMillis();
    }

    /** Back to the defaults before a new playback starts. */
    public void resetMediaStatsInfo() {
        // Mirrors the field initializers; a new field must also be added here, in equals and in
        // hashCode, or it would outlive a reset or be ignored by comparison.
        VideoEndReason = DEFAULT_STRING;
        VideoEndReasonDetail = DEFAULT_STRING;
        VideoStartPosition = DEFAULT_STRING;
        VideoLastPosition = DEFAULT_STRING;
        FastForwardCount = DEFAULT_INT;
        RewindCount = DEFAULT_INT;
        PauseCount = DEFAULT_INT;
        PlayStartedTimestamp = 0L;
        PlayEndedTimestamp = 0L;
        MediaLastTimestamp = 0L;
        MediaConsumedDurationSeconds = 0L;
        Bitrate = 0L;
        DroppedFrames = 0L;
        NetworkLabel = DEFAULT_STRING;
        BufferingDurationTotalSeconds = 0L;
        BufferingOccurrences = 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof makes an instance never equal to one of a
        // subclass.
        if (o == null || getClass() != o.getClass()) return false;
        MediaStats that = (MediaStats) o;
        // Primitives are compared with ==, and strings with Objects.equals because setEndReason
        // and update can store null.
        return FastForwardCount == that.FastForwardCount && RewindCount == that.RewindCount
                && PauseCount == that.PauseCount && PlayStartedTimestamp == that.PlayStartedTimestamp
                && PlayEndedTimestamp == that.PlayEndedTimestamp && MediaLastTimestamp == that.MediaLastTimestamp
                && MediaConsumedDurationSeconds == that.MediaConsumedDurationSeconds && Bitrate == that.Bitrate
                && DroppedFrames == that.DroppedFrames
                && BufferingDurationTotalSeconds == that.BufferingDurationTotalSeconds
                && BufferingOccurrences == that.BufferingOccurrences
                && Objects.equals(VideoEndReason, that.VideoEndReason)
                && Objects.equals(VideoEndReasonDetail, that.VideoEndReasonDetail)
                && Objects.equals(VideoStartPosition, that.VideoStartPosition)
                && Objects.equals(VideoLastPosition, that.VideoLastPosition)
                && Objects.equals(NetworkLabel, that.NetworkLabel);
    }

    @Override
    public int hashCode() {
        // Uses the same sixteen fields as equals, so equal instances always get equal hashes.
        return Objects.hash(VideoEndReason, VideoEndReasonDetail, VideoStartPosition, VideoLastPosition,
                FastForwardCount, RewindCount, PauseCount, PlayStartedTimestamp, PlayEndedTimestamp,
                MediaLastTimestamp, MediaConsumedDurationSeconds, Bitrate, DroppedFrames, NetworkLabel,
                BufferingDurationTotalSeconds, BufferingOccurrences);
    }
}
