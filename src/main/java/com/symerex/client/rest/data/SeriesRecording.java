package com.symerex.client.rest.data;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.io.Serializable;

/**
 * A series recording rule: record the series' episodes on one channel (or on all of them), as the
 * recording backend sends it. Gson fills each field from the JSON key of the same name; times are
 * in seconds since the epoch, post_roll_duration is a count of seconds sent as a string.
 */
@Entity
public class SeriesRecording implements Serializable {
    /** The store's own row id (0 until first stored). */
    @Id
    public long _objectId;
    public String id;
    public String rec_uid;
    public String name;
    public String series_id;
    public String channel_id;
    public String backend_channel_id;
    public String profile_id;
    public String media_id;
    public String sku_id;
    public String network;
    public String metadata_root_id;
    public String recording_status;
    public String post_roll_duration;
    public long start_time;
    public long end_time;
    public long recording_start_time;
    public long recording_end_time;
    public long expiry_time;
    public long latest_duration;
    public long creation_time;
    public int keep_at_most;
    public boolean allow_repeat_recording;
    public boolean is_series_across_all_channels;
    public boolean is_watched;
    public boolean do_not_delete;
    public boolean delete_on_hold;
}
