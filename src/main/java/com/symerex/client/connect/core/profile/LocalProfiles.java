package com.symerex.client.connect.core.profile;

import java.util.ArrayList;
import java.util.List;

/**
 * The profiles known on this device, stored as JSON in the general preferences
 * ("local_profile_data").
 */
public class LocalProfiles {

    public List<LocalProfileData> local_profiles = new ArrayList<>();
}
