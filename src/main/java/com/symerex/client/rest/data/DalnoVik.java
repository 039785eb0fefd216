package com.symerex.client.rest.data;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.util.List;

/**
 * A series recording rule: record the episodes of series_id on channel_id (or on all channels).
 * post_roll_duration is seconds as text. Also kept in the local recordings store.
 */
@Entity
public class DalnoVik {

    /** ObjectBox key; 0 until the first put. Not sent by the server. */
    @Id
    public long _objectId;
    public String id;
    public String name;
    public String series_id;
    public String channel_id;
    public String profile_id;
    public String post_roll_duration;
    public String status;
    public boolean allow_repeat_recording;
    public boolean is_series_across_all_channels;
    public long creation_time;
}
