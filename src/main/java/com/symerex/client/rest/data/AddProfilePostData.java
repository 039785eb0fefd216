package com.symerex.client.rest.data;

/**
 * Body of the profiles.json POST that adds a profile to the account.
 */
public class AddProfilePostData {

    public String partner_profile_id;

    public String user_nick_name;

    public String avatar_url;
}
