package com.symerex.client.rest.data;

import java.io.Serializable;
import java.util.List;

/**
 * One airing of a program on a linear channel, as the guide backend sends it. Gson fills each
 * field from the JSON key of the same name. Times are in seconds since the epoch;
 * year, season and episode numbers come as strings.
 */
public class ProgramData implements Serializable {
    public String id;
    public String type;
    public String name;
    public String description;
    public String channel_id;
    public long linked_channel_number;
    public long start_time;
    public long end_time;
    public long duration;
    public long suspension_time;
    public long expiry_time;
    /** When the item stops being offered; 0 when it never does. */
    public long expires;
    public long original_air_date;
    public long start_of_availability;
    public String year;
    public String season_number;
    public String episode_number;
    public String series_id;
    public String series_name;
    public String shared_ref_id;
    public String metadata_root_id;
    public String child_protection_rating;
    public String thumbnail_id;
    public String media_class;
    public String media_aspect_ratio;
    public String provider_id;
    public List<String> category;
    public List<String> genre_list;
    public List<String> provider_networks;
    public List<String> thumbnail_formats;
    public List<String> sku_ids;
    public String audio_lang;
    public List<String> actors_list;
    public List<MediaData> media;
    public List<ExtendedMetaData> extended_metadata_attribute;
    public boolean is_repeat;
    public boolean is_live;
    public boolean is_catchup_enabled;
    public boolean is_startover_enabled;
    public boolean is_timeshift_enabled;
    public boolean is_recording_enabled;
    public List<String> drm_rights;
    public List<OfferInfo> offers;
    /** A catch-up airing's network-PVR shard (the catch-up details answer it, as a recording's). */
    public String netpvr_shard_id;
}
