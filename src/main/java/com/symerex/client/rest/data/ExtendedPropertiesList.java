package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Extended properties sent with a purchase (for example the partner user agent or the time the
 * terms were accepted).
 */
public class ExtendedPropertiesList {
    public List<ExtendedProperty> extended_property = new ArrayList<>();
}
