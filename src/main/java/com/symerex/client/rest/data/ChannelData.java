package com.symerex.client.rest.data;

import java.io.Serializable;
import java.util.List;

/**
 * One linear channel of the lineup, as the guide backend sends it. Gson fills each field from the
 * JSON key of the same name. The boxed numbers and flags stay null when the key is absent.
 */
public class ChannelData implements Serializable {
    public String id;
    public String channel_id;
    public String type;
    public String name;
    public String region;
    public String thumbnail_id;
    public String media_class;
    public String media_id;
    public String dai_artifact_type;
    public String media_aspect_ratio;
    public String network;
    public String provider_id;
    public Long channel_number;
    public Long timeshift_duration;
    public Boolean is_timeshift_enabled;
    public Boolean is_out_of_home_playback_enabled;
    public boolean is_recording_enabled;
    public List<String> sku_ids;
    public List<String> thumbnail_formats;
    public List<String> category;
    public List<String> drm_rights;
    public List<String> regions;
    public List<String> lineup;
    public List<MediaData> media;
    public List<ExtendedMetaData> extended_metadata_attribute;
    /** Trick-play restrictions of the item, e.g. "NO_FF" (no fast forward). */
    public List<String> playback_restrictions;
    public ScopeAttributes scope_attributes;
    public boolean is_catchup_enabled;
    public List<OfferInfo> offers;
}
