package com.symerex.client.connect.core.profile;

import java.util.ArrayList;
import java.util.List;

/**
 * What the device keeps for one profile: its account and regions, whether it was the last active
 * one, its last watched channel, its recent searches (newest first) and whether the search info
 * overlay was already shown.
 */
public class LocalProfileData {

    public String account_id;
    public String profile_id;
    public String user_regions;
    public boolean is_active_profile;
    public String last_channel_id;
    public List<String> recent_searches = new ArrayList<>();
    public boolean has_overlay_been_shown_on_search_screen;
}
