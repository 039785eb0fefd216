/*
 * Plain holder for a suggestion's name, ref_id and ref_type as parsed.
 */
package com.symerex.client.rest.data;

/**
 * One search suggestion.
 */
public class SuggestionData {
    public String name;
    public String ref_id;
    public String ref_type;
}
