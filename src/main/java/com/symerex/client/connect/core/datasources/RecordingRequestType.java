package com.symerex.client.connect.core.datasources;

/**
 * What a recording data source request asks for: a kind of stored recording (individual ones,
 * movies, episodes, series) or one of the paged fetches of RecordingDataSource.
 */
public enum RecordingRequestType {
    INDIVIDUAL_ALL,
    INDIVIDUAL_MOVIES,
    INDIVIDUAL_EPISODE,
    SERIES,
    RECORDINGS_CONTENT_OBSERVABLE,
    MOVIE_RECORDINGS_FETCH,
    MOVIE_RECORDINGS_FETCH_NEXT,
    MIXED_RECORDINGS_FETCH
}
