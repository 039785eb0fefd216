package com.symerex.client.connect.core.media.constants;

/*
 * Enum for Media Data Service parameter reporting
 */
public enum MediaPlaybackParams {

    /**
     * Each constant carries a short key in mMediaParamType, e.g. PLAY_ID maps to "i"; toString
     * still returns the constant name.
     */
    UID("uid"),
    SESSION_ID("sid"),
    PLAY_ID("i"),
    NETWORK_TYPE("nwk"),
    PACKAGE_COUNT("pk"),
    IN_HOME("ih"),
    ANT_ID("antid"),
    SST("sst");

    public final String mMediaParamType;

    /**
     * Constructor.
     * @param sessionType (String) - parameter name to associate with the type
     */
    private MediaPlaybackParams(final String sessionType) {
        mMediaParamType = sessionType;
    }
}
