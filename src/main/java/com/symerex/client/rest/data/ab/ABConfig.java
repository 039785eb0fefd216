package com.symerex.client.rest.data.ab;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the A/B config endpoint: the experiments the backend runs.
 */
public class ABConfig {

    public List<ExperimentData> experiments = new ArrayList<>();
}
