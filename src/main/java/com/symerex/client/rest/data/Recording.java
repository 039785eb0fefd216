package com.symerex.client.rest.data;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;

import java.util.List;

/**
 * A single recording of a program as the recordings service sends it, also kept in the local
 * recordings store. Times are epoch seconds; post_roll_duration is seconds as text. _category
 * and _last_update_time are local columns set by RecordingStore.
 */
@Entity
public class Recording {

    /** ObjectBox key; 0 until the first put. Not sent by the server. */
    @Id
    public long _objectId;
    public String _category;
    public long _last_update_time;
    public String id;
    public String name;
    public String program_id;
    public String channel_id;
    public String backend_channel_id;
    public String series_id;
    public String series_name;
    public String shared_ref_id;
    public String episode_id;
    public String episode_number;
    public String season_number;
    @Convert(converter = StringListConverter.class, dbType = String.class)
    public List<String> category;
    @Convert(converter = StringListConverter.class, dbType = String.class)
    public List<String> sku_id;
    public String thumbnail_id;
    @Convert(converter = StringListConverter.class, dbType = String.class)
    public List<String> thumbnail_formats;
    @Convert(converter = StringListConverter.class, dbType = String.class)
    public List<String> genre_list;
    public String child_protection_rating;
    public String media_aspect_ratio;
    public String media_id;
    /** Sent by the server; not a store column. */
    @Transient
    public String media_class;
    public String rec_uid;
    public String netpvr_shard_id;
    public String recording_status;
    public String post_roll_duration;
    public String profile_id;
    public String series_recording_id;
    public long start_time;
    public long end_time;
    public long recording_start_time;
    public long recording_end_time;
    public long expiry_time;
    public long creation_time;
    public long duration;
    public boolean is_series;
}
