package com.symerex.client.rest.data;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.util.List;

/**
 * Recording quota of the profile: seconds allotted, used and still available. A new summary has
 * all three at 0.
 */
@Entity
public class RecordingUsageSummary {

    /** ObjectBox key; 0 until the first put. Not sent by the server. */
    @Id
    public long _objectId;
    public long time_alloted;
    public long time_used;
    public long time_available;
}
