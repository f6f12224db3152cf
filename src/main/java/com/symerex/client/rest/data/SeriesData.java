package com.symerex.client.rest.data;

import java.io.Serializable;
import java.util.List;

/**
 * A series as the guide backend sends it, with the facts of its latest episode. Gson fills each field
 * from the JSON key of the same name.
 */
public class SeriesData implements Serializable {
    public String id;
    public String name;
    public String description;
    /** The series' rating (e.g. TV-PG), as its page shows it. */
    public String child_protection_rating;
    public String series_id;
    public String channel_id;
    public String provider_id;
    public String network;
    public String metadata_root_id;
    public String post_roll_duration;
    public long latest_duration;
    public long latest_original_air_date;
    public long start_of_availability;
    public boolean allow_repeat_recording;
    public List<String> genre_list;
    public List<String> actors_list;
    public List<MediaData> media;

    /** The series' artwork. */
    public List<ImageData> images;
    /** The networks that carry the series. */
    public List<String> provider_networks;
    /** The organisation that makes the series. */
    public String organisation;

    /** The series' live airings: the inventory ids of the ones that can be watched now (a series search hit is playable with some). */
    public LiveChildren live_children;

    /** The live children of a series, as the guide's search sends them. */
    public static class LiveChildren implements Serializable {
        public List<String> inventory_ids_list;
    }
}
