package com.symerex.client.connect.core.aggregator.rest;

import com.symerex.client.rest.data.ExtendedMetaData;

import java.util.List;

/**
 * The answer of the aggregator tile list call: the rails of a screen, each with its tiles or the
 * query that loads them.
 */
public class AggregatorTileListResponse {
    public List<Tiles> tiles;
    /** The tile that the next page starts at; none on the last page. */
    public String next_tile_id;

    /** One rail: its name, the tiles it holds or the query (tile_query) that loads them. */
    public static class Tiles {
        public String id;
        public String tile_name;
        public String tile_query;
        public List<Tile> tile_items;
        public List<ExtendedMetaData> extended_metadata_attributes;
    }
}
