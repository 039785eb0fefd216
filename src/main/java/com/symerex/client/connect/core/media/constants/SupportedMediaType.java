package com.symerex.client.connect.core.media.constants;

/**
 * The media types the app fetches stream and thumbnail URL templates for. mMediaType is the
 * media class path segment of the template request (live channels are media class "tv").
 */
public enum SupportedMediaType {
    LIVE("tv"),
    VOD("vod"),
    RECORDING("recording");

    public final String mMediaType;

    SupportedMediaType(String mediaType) {
        this.mMediaType = mediaType;
    }
}
