package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The profiles of the account, as answered by profiles.json.
 */
public class ProfileListResponse {

    public List<Profile> profiles = new ArrayList<>();

    public ProfileStat profile_stat = new ProfileStat();

    /**
     * Profile slots of the account: the maximum allowed, the ones in use and the ones left.
     */
    public static class ProfileStat {
        public int max;
        public int registered;
        public int remaining;
    }
}
