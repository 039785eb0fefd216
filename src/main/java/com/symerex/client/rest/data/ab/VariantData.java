package com.symerex.client.rest.data.ab;

import java.util.HashMap;
import java.util.Map;

/**
 * One variant of an experiment; {@code dynamic_vars} holds the client config values the variant
 * sets.
 */
public class VariantData {

    public String display_name;
    public String log_id;
    public Map<String, Object> dynamic_vars = new HashMap<>();
}
