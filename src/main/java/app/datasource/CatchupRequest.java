/*
 * Holds the channel ids, start time and timeslice that a catch-up search sends.
 */
package app.datasource;

import java.util.ArrayList;
import java.util.List;

public class CatchupRequest {

    public List<String> channelIds = new ArrayList<>();
    public long startTime = 0L;
    public long timeslice = 24 * 60 * 60L;

}
