package com.symerex.client.rest.data;

/**
 * One name/value pair of a profile's extended properties (for example the carrier billing id or
 * the FIPS code).
 */
public class ExtendedProperty {
    public String name;
    public String value;

    public ExtendedProperty() {
    }

    public ExtendedProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
