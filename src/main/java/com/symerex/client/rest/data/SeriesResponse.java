package com.symerex.client.rest.data;

import java.util.List;

/**
 * Series details answered by the on-demand service.
 */
public class SeriesResponse {
    public List<SeriesData> inventories;
}
