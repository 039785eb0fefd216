package com.symerex.client.connect.tv;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * Model for holding the state of User's experience while they're watching.
 *
 */
public class UserExperienceModel {
    /**
     * New models, including those created on a profile switch, start in non-live mode.
     */
    public Mode mode = Mode.NON_LIVE_MODE;

    public long startTime;

    public long endTime;

    /**
     * Cleared on logout.
     */
    public ContentData contentData;
    public enum Mode {
        /**
         * User is watching TV
         */

        LIVE_MODE,

        /**
         * User is watching playback of non-live video
         */

        NON_LIVE_MODE,

    }
}
