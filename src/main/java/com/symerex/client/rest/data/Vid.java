package com.symerex.client.rest.data;

import java.util.Objects;

/**
 * One VID (carrier/product/version environment) the user can pick. The selected one is stored as
 * JSON in the preferences, so two instances with the same values are equal.
 */
public class Vid {

    public String display_name;
    public String carrier;
    public String product;
    public String version;
    /** "live" for VIDs offered to users; others are listed only with the all-VIDs override. */
    public String vid_status;
    public String oauth_client_id;
    public String oauth_client_secret;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Vid vid = (Vid) o;
        return Objects.equals(display_name, vid.display_name)
                && Objects.equals(carrier, vid.carrier)
                && Objects.equals(product, vid.product)
                && Objects.equals(version, vid.version)
                && Objects.equals(vid_status, vid.vid_status)
                && Objects.equals(oauth_client_id, vid.oauth_client_id)
                && Objects.equals(oauth_client_secret, vid.oauth_client_secret);
    }

    @Override
    public int hashCode() {
        return Objects.hash(display_name, carrier, product, version, vid_status, oauth_client_id,
                oauth_client_secret);
    }

    @Override
    public String toString() {
        return "Vid{display_name=" + display_name + ", carrier=" + carrier + ", product=" + product
                + ", version=" + version + ", vid_status=" + vid_status + '}';
    }
}
