package com.symerex.client.connect.core.aggregator.rest;

import com.symerex.client.rest.data.ScheduledEpisode;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the scheduled episodes call: the upcoming episodes of the requested series.
 */
public class ScheduledEpisodesResponse {

    public List<ScheduledEpisode> scheduled_episode = new ArrayList<>();
}
