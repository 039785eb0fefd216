package com.symerex.client.rest.data;

/**
 * The account a profile belongs to, as the profile service returns it inside a profile.
 * status is "suspended" for a suspended account.
 */
public class Account {
    public String account_id;
    public String status;
    public boolean pin_enabled;
    public boolean parental_control_enabled;
}
