package com.symerex.client.rest.data;

import com.google.gson.annotations.SerializedName;

/**
 * The full recording list of a profile: single recordings and series recording rules. Either part
 * may be absent.
 */
public class RecordingListResponse {
    public RecordingsResponse recordings;

    @SerializedName("series_recordings")
    public SeriesRecordingsResponse seriesRecordings;
}
