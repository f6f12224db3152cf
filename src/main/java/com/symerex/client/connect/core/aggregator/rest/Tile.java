package com.symerex.client.connect.core.aggregator.rest;

import com.symerex.client.rest.data.ExtendedMetaData;

import java.io.Serializable;
import java.util.List;

/**
 * One tile of an aggregator tile list: a program, video, network, service or action that a rail
 * shows, as the aggregator backend sends it. Gson fills each field from the JSON key of the same
 * name; the dates come as digit strings (seconds since the epoch), duration in seconds.
 */
public class Tile implements Serializable {

    /** The kinds of external tile, named by the "type" extended property. */
    public enum ExternalType {
        SERVICE("service");

        private final String name;

        ExternalType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public String id;
    public String name;
    public String tile_name;
    public String tile_query;
    public String ref_type;
    public String ref_id;
    public String action;
    public String description;
    public String network;
    public String year;
    public String original_air_date;
    public String start_of_availability;
    public String child_protection_rating;
    public String em_artist_name;
    public long duration;
    public long expires;
    public int channel_number;
    public List<String> genre_list;
    public List<String> actors_list;
    public List<ExtendedMetaData> extended_metadata_attributes;

    /** The value of the extended property with that name (any case), or null when it has none. */
    public String getExtendedProperty(String fieldName) {
        if (extended_metadata_attributes != null) {
            for (ExtendedMetaData metadata : extended_metadata_attributes) {
                if (metadata != null && fieldName.equalsIgnoreCase(metadata.field_name)) {
                    return metadata.field_value;
                }
            }
        }
        return null;
    }
}
