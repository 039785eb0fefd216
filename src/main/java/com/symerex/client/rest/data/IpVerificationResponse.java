package com.symerex.client.rest.data;

/**
 * Answer of the session IP verification: whether the given external address is accepted for the
 * profile's session.
 */
public class IpVerificationResponse {

    public Boolean verified;

    public String ip_address;

    public boolean isVerified() {
        return Boolean.TRUE.equals(verified);
    }
}
