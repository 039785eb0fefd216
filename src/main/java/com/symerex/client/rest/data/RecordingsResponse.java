package com.symerex.client.rest.data;

import java.util.List;

/**
 * Single recordings answered by the recordings service. The list is null when the server sends
 * none.
 */
public class RecordingsResponse {
    public List<Recording> recording;
}
