package com.symerex.client.rest.data;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.io.Serializable;

/**
 * An upcoming episode that a series recording will record, as the aggregator's scheduled-episodes call sends
 * it (times in seconds since the epoch). The recording store keeps them per series.
 */
@Entity
public class ScheduledEpisode implements Serializable {
    @Id
    public long _objectId;
    /** Seconds since the epoch of the batch that stored it. */
    public long _last_update_time;
    public String program_id;
    public String series_id;
    public String channel_id;
    public String shared_ref_id;
    public String name;
    public long program_start_time;
    public long program_end_time;
}
