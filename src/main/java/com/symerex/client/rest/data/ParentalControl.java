package com.symerex.client.rest.data;

/**
 * Body of account/parental_control.json. The TV and movie flags go out as the strings
 * "true"/"false".
 */
public class ParentalControl {
    public String parental_control_tv;
    public String parental_control_movie;
    public boolean enabled;
}
