package com.symerex.client.rest.data;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.io.Serializable;
import java.util.List;

/**
 * One network recording of a program, as the recording backend sends it. Gson fills each field from
 * the JSON key of the same name. Times are in seconds since the epoch; recording_status is one of
 * "scheduled", "ongoing", "recorded" or "error"; post_roll_duration is a count of seconds sent as
 * a string.
 */
@Entity
public class Recording implements Serializable {
    /** The store's own row id (0 until first stored). */
    @Id
    public long _objectId;
    /** "movies", "tv" or "", derived from category when first stored. */
    public String _category;
    /** Seconds since the epoch of the last store; recordings not refreshed for long are pruned. */
    public long _last_update_time;
    public String id;
    public String rec_uid;
    public String name;
    public String description;
    public String program_id;
    public String channel_id;
    public String backend_channel_id;
    public String series_id;
    public String series_name;
    public String shared_ref_id;
    public String profile_id;
    public String media_id;
    public String media_class;
    public String media_aspect_ratio;
    public List<String> sku_id;
    public String netpvr_shard_id;
    public String child_protection_rating;
    public String recording_status;
    public String post_roll_duration;
    public long start_time;
    public long end_time;
    public long recording_start_time;
    public long recording_end_time;
    public long expiry_time;
    public long soft_delete_time;
    public long creation_time;
    public long file_size;
    public String season_number;
    public List<String> category;
    public List<String> genre_list;
    public boolean is_watched;
    public boolean do_not_delete;
    public boolean delete_on_hold;
}
