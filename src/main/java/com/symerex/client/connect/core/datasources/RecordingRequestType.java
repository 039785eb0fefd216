package com.symerex.client.connect.core.datasources;

/**
 * What a recording data source request asks for: the kind of stored recording (individual ones,
 * movies, episodes, series). RecordingDataSource pages through each.
 */
public enum RecordingRequestType {
    INDIVIDUAL_ALL,
    INDIVIDUAL_MOVIES,
    INDIVIDUAL_EPISODE,
    SERIES
}
