package com.symerex.client.connect.core.aggregator.rest;

/**
 * One extended metadata attribute of an aggregator tile or tile item, e.g. "template" with
 * "full_bleed".
 */
public class ExtendedMetadata {
    public String field_name;
    public String field_value;
}
