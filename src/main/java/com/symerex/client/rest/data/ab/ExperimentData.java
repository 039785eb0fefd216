package com.symerex.client.rest.data.ab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One A/B experiment. {@code id} is a UUID string; {@code distribution} is the percentage of
 * profiles each variant gets; {@code ga_cd_index} is the analytics custom dimension the selection
 * is reported in (negative for none); {@code prereqs} maps condition names ("authentication",
 * "offer_ids_subscription") to their filter text.
 */
public class ExperimentData {

    public String id;
    public String display_name;
    public String log_id;
    public int distribution;
    public int ga_cd_index = -1;
    public Map<String, String> prereqs = new HashMap<>();
    public List<VariantData> variants = new ArrayList<>();
}
