package com.symerex.client.rest.data;

/**
 * Body of a single-recording action: which program on which channel, and for an existing
 * recording its id. post_roll_duration is in seconds.
 */
public class RecordingInput {
    public String program_id;
    public String channel_id;
    public String recording_id;
    public long post_roll_duration;
}
