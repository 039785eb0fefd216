package com.symerex.client.rest.data;

import java.util.List;

/**
 * Series recording rules answered by the recordings service. The list is null when the server
 * sends none.
 */
public class SeriesRecordingsResponse {
    public List<DalnoVik> series_recording;
}
