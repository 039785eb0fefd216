package com.symerex.client.rest.data;

/**
 * One recently watched item of a profile, as the recents endpoint reads and writes it. Durations
 * and positions are strings of seconds; creation_time is in milliseconds.
 */
public class RecentsListItem {
    public String ref_id;
    public String ref_type;
    public String duration;
    public String current_stream_position;
    public Long creation_time;
    public String category;
    public String em_format;
    public String percent_completed;
    public boolean completed;
}
