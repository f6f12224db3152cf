package com.symerex.client.connect.core.aggregator.rest;

import com.symerex.client.rest.data.ScheduledEpisode;

import java.util.List;

/** The answer of the scheduled episodes call: the upcoming episodes that series recordings will record. */
public class ScheduledEpisodesResponse {
    public List<ScheduledEpisode> scheduled_episode;
}
