package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The profiles of the account, as answered by profiles.json.
 */
public class ProfileListResponse {

    public List<Profile> profiles = new ArrayList<>();
}
