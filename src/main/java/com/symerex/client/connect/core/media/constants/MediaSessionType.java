package com.symerex.client.connect.core.media.constants;

/**
 * Media Session Type for different session types like main, pip etc
 */
public enum MediaSessionType {
    MAIN("main"),
    /**
     * PIP is backed by "preview", so its toString gives "preview", not "pip".
     */
    PIP("preview"),
    RECENT("recent");

    public final String mSessionType;

    /**
     * Constructor.
     * @param sessionType (String) - state to associate with the type
     */
    private MediaSessionType(final String sessionType) {
        mSessionType = sessionType;
    }

    /**
     * Method to check whether the session is PIP or RECENT
     * @return boolean
     */

    public boolean isPipOrRecent() {
        // The strings are all distinct, so this equals this == PIP || this == RECENT.
        return mSessionType.equals(PIP.mSessionType) || mSessionType.equals(RECENT.mSessionType);
    }

    /**
     * Whether the session plays into a visible video view. Every type does: MAIN full screen, PIP
     * on top of it and RECENT inside a channel card.
     * @return boolean
     */
    public boolean showsVideo() {
        return this == MAIN || this == PIP || this == RECENT;
    }

    /**
     * Returns the type's String value.
     * @return (String)
     */
    @Override
    public String toString() {
        return mSessionType;
    }
}
