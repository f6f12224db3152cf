package com.symerex.client.rest.data.sharedref;

import java.io.Serializable;
import java.util.List;

/**
 * The facts that a shared reference (one title that groups its airings, videos and recordings)
 * carries for itself. Gson fills each field from the JSON key of the same name; year, season and
 * episode numbers come as strings, original_air_date in seconds since the epoch.
 */
public class SharedRefBaseObject implements Serializable {
    public String id;
    /** The id of the metadata root (the series or movie) the reference groups, when the backend sends one. */
    public String metadata_root_id;
    public String name;
    public String description;
    public String network;
    public String series_id;
    public String series_name;
    public String year;
    public String season_number;
    public String episode_number;
    public long original_air_date;
    public List<String> genre_list;
    public List<String> actors_list;
}
