package com.symerex.client.rest.data;

import java.io.Serializable;
import java.util.List;

/**
 * One on-demand video (movie, episode or clip) of a provider, as the on-demand backend sends it.
 * Gson fills each field from the JSON key of the same name; duration is in seconds.
 */
public class VideoOnDemandData implements Serializable {
    public String id;
    public String type;
    public String name;
    public String description;
    public String provider_id;
    public String media_id;
    public String media_class;
    public String media_aspect_ratio;
    public String series_id;
    public String series_name;
    public String shared_ref_id;
    public String metadata_root_id;
    public String child_protection_rating;
    public String network;
    public long duration;
    /** When the item stops being offered; 0 when it never does. */
    public long expires;
    public long original_air_date;
    public long start_of_availability;
    /** The release year, as the backend sends it (a number or text, e.g. 2024); null when absent. */
    public String year;
    public int season_number;
    public int episode_number;
    public List<String> category;
    public List<String> genre_list;
    public List<String> lineup;
    public List<String> actors_list;
    public List<MediaData> media;
    public List<ExtendedMetaData> extended_metadata_attribute;
    /** The SKUs (offers) that entitle to the item, as channels list theirs. */
    public List<String> sku_ids;
    /** The offers of those SKUs, as programs and channels carry them (the subscription check reads them). */
    public List<OfferInfo> offers;
    /** Trick-play restrictions of the item, e.g. "NO_FF" (no fast forward). */
    public List<String> playback_restrictions;
}
