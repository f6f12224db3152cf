package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.BaseEvent;

import java.util.Locale;

/**
 * Where on screen the user picked the content an event is about: the tile, its row template and data
 * list, its position, and the catalog section and filters in force. "NA" marks what is not known.
 */
public class NavigationInfo extends BaseEvent {

    @SerializedName("tile_type")
    public String TileType = "NA";

    @SerializedName("tile_name")
    public String TileName = "NA";

    @SerializedName("template_id")
    public String TemplateID = "NA";

    @SerializedName("datalist_id")
    public String DatalistID = "NA";

    @SerializedName("selected_index")
    public String SelectedIndex = "NA";

    @SerializedName("item_position")
    public String ItemPosition = "NA";

    @SerializedName("catalog_section")
    public String CatalogSection = "NA";

    @SerializedName("filters")
    public String Filters = "NA";

    /** The tile type logged for a content item: its kind in lower case, e.g. "program" or "vod". */
    public static String getTileType(ContentData content) {
        if (content == null || content.type == null) {
            return "NA";
        }
        return content.type.name().toLowerCase(Locale.US);
    }

    /** Forgets the last pick. */
    public void resetNavigationInfo() {
        TileType = "NA";
        TileName = "NA";
        TemplateID = "NA";
        DatalistID = "NA";
        SelectedIndex = "NA";
        ItemPosition = "NA";
        CatalogSection = "NA";
        Filters = "NA";
    }

    /** Describes the tile of [content], picked outside any row. */
    public void update(ContentData content) {
        resetNavigationInfo();
        TileType = getTileType(content);
        if (content != null && content.title != null) {
            TileName = content.title;
        }
    }

    /** Describes the tile of [content] picked at [position] (its row's index) in the catalog section [section], e.g. "guide". */
    public void updateTileInfo(int position, ContentData content, String section) {
        update(content);
        ItemPosition = String.valueOf(position);
        CatalogSection = section;
    }
}
