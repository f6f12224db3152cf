package com.symerex.client.rest.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One recently watched item of a profile, as the prefs backend keeps it: what was watched (ref_type,
 * ref_id), how far (current_stream_position and duration, in seconds, sent as strings) and when
 * (creation_time, milliseconds since the epoch, as RecentsHelper writes it).
 */
public class RecentsListItem implements Serializable {
    public String ref_id;
    public String ref_type;
    public String series_id;
    public String shared_ref_id;
    public String category;
    public String em_format;
    public String lineup;
    public String duration;
    public String current_stream_position;
    public int percent_completed;
    public long creation_time;
    public boolean completed;
    @SerializedName("ott_provider")
    public String ottProvider;
}
