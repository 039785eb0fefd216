package com.symerex.client.rest.data;

/**
 * The profile's account with a partner whose offer was bought (PUT .../{partnerName}/account).
 */
public class PartnerAccount {
    public String partner_name;
    public String partner_account_id;
}
