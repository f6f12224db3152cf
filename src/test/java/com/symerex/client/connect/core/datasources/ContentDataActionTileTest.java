/*
 * Checks what a ContentData of type ACTION_BUTTON yields through getSubNavigation and
 * getActionButton. An action tile's name and query, and its Template and ref_types metadata,
 * become the ActionButtonTile's title, tileQuery, template and searchRefTypes. A query with no
 * parameters must still give ActionTileMapper a data source. With no tile, with no action, or on
 * an item of another type, the getters return null.
 */
package com.symerex.client.connect.core.datasources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.tiles.ActionButtonTile;

import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.rest.data.ExtendedMetaData;

import org.junit.Test;

import java.util.Arrays;

/** What an action tile opens (SectionsBaseFragment and PcdTvFragment open it as a sub-navigation page). */
public class ContentDataActionTileTest {

    /**
     * Builds one metadata entry; the sub-navigation reads the template and the ref types from
     * entries with these field names.
     */
    private static ExtendedMetaData field(String name, String value) {
        ExtendedMetaData field = new ExtendedMetaData();
        field.field_name = name;
        field.field_value = value;
        return field;
    }

    /**
     * Wraps a tile, which may be null, in an item of type ACTION_BUTTON.
     */
    private static ContentData actionItem(Tile tile) {
        ContentData data = new ContentData();
        data.type = ContentData.Type.ACTION_BUTTON;
        data.tile = tile;
        return data;
    }

    @Test
    public void actionTileOpensItsQueryTemplateAndRefTypes() {
        Tile tile = new Tile();
        tile.name = "Top Movies";
        tile.action = "sub_navigation";
        tile.tile_query = "/search.json?genre=action";
        tile.extended_metadata_attributes = Arrays.asList(field("Template", "landscape_grid"), field("ref_types", "vod"));

        ActionButtonTile opened = actionItem(tile).getSubNavigation();
        assertEquals("Top Movies", opened.title);
        assertEquals("/search.json?genre=action", opened.tileQuery);
        assertEquals("landscape_grid", opened.template);
        assertEquals("vod", opened.searchRefTypes);
    }

    @Test
    public void aSearchTileWithoutQueryParametersStillBuildsItsSource() {
        Tile tile = new Tile();
        tile.action = "sub_navigation";
        tile.tile_query = "/search.json";
        // The query has no parameter part; the test asserts only that a source is built.
        assertNotNull(new app.tile.action.ActionTileMapper(actionItem(tile).getSubNavigation()).buildDataSource());
    }

    @Test
    public void onlyAnActionTileWithAnActionOpensASubNavigation() {
        Tile noAction = new Tile();
        noAction.name = "See More";
        // A tile with a name but no action opens nothing, and neither does an item with no tile.
        assertNull(actionItem(noAction).getActionButton());
        assertNull(actionItem(null).getActionButton());

        Tile tile = new Tile();
        tile.action = "sub_navigation";
        ContentData program = actionItem(tile);
        // The tile has an action, but the item is now a PROGRAM, so there is no sub-navigation.
        program.type = ContentData.Type.PROGRAM;
        assertNull(program.getSubNavigation());
    }
}
