package com.symerex.client.rest.data;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.util.List;

/**
 * An upcoming episode that a series recording rule will record. Program times are epoch
 * milliseconds. _last_update_time (seconds) is set by RecordingStore.
 */
@Entity
public class ScheduledEpisode {

    /** ObjectBox key; 0 until the first put. Not sent by the server. */
    @Id
    public long _objectId;
    public long _last_update_time;
    public String program_id;
    public String series_id;
    public String shared_ref_id;
    public String channel_id;
    public String series_recording_id;
    public long program_start_time;
    public long program_end_time;
}
