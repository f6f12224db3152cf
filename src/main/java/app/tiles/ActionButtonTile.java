package app.tiles;

import com.symerex.client.connect.core.aggregator.rest.Tile;

/**
 * What an action tile of an aggregator section opens: a sub-navigation grid titled by its title, filled
 * from the tile's own query (ActionTileMapper turns tileQuery into a data source, searching only
 * searchRefTypes) and laid out by its template (poster or landscape).
 */
public class ActionButtonTile {
    public String title;
    public String name;
    public String template;
    public String tileQuery;
    public String searchRefTypes;

    public ActionButtonTile(Tile tile) {
        this.name = tile.tile_name != null ? tile.tile_name : tile.name;
        this.title = tile.name != null ? tile.name : tile.tile_name;
        String tileTemplate = tile.getExtendedProperty("template");
        this.template = tileTemplate != null ? tileTemplate : "";
        this.tileQuery = tile.tile_query != null ? tile.tile_query : "";
        this.searchRefTypes = tile.getExtendedProperty("ref_types");
    }
}
