/*
 * Stateless helpers that read a tile group's extended metadata and build a TileSection from it.
 * findMetadata does the lookup that getTemplateName and createSection both rely on. createSection
 * combines the group's name, id and query, the loaded data, the chosen template and the display
 * flags taken from metadata.
 */
package app.aggregator.sections

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.rest.data.ExtendedMetaData
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.util.StringUtils
import app.aggregator.tiles.TileSection
import com.symerex.client.connect.core.pcd.PCDConstants

/**
 * Mapper of [com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse.Tiles] and [app.aggregator.tiles.TileSection]
 */
object TileMapper {
    const val DEFAULT_TEMPLATE = "landscape_brief"
    const val TITLE = "title"
    const val CALL_TO_ACTION = "call_to_action"

    /**
     * Utility method to scan for extended metadata.
     * Iterates over all extended metadata values in a tile object and returns the field with the appropriate field_name.
     */
    @JvmStatic
    fun findMetadata(
        fieldName: String,
        tiles: AggregatorTileListResponse.Tiles
    ): ExtendedMetaData? {
        for (metadata in tiles.extended_metadata_attributes) {
            // The field name comparison ignores case, so "Template" matches "template". The first
            // match in list order wins.
            if (fieldName.equals(metadata.field_name, ignoreCase = true)) {
                return metadata
            }
        }
        return null
    }

    /**
     * Returns the first supported template of the tile, or [DEFAULT_TEMPLATE].
     */
    @JvmStatic
    fun getTemplateName(tiles: AggregatorTileListResponse.Tiles): String {
        var templates: List<String> = emptyList()

        val metadata = findMetadata("template", tiles)

        if (metadata != null) {
            templates = StringUtils.splitToList(metadata.field_value)
        }

        if (!StringUtils.isEmptyList(templates)) {
            for (t in templates) {
                // Entries are checked in list order, and the first one found in
                // SUPPORTED_TEMPLATES wins. Later entries are ignored even if they are also
                // supported.
                if (PCDConstants.SUPPORTED_TEMPLATES.contains(t)) {
                    return t
                }
            }
        }

        // Reached when there is no template metadata, the list is empty, or no entry is supported.
        return DEFAULT_TEMPLATE
    }

    /**
     * Creates a tile section from the list of content data and metadata provided in the tiles object.
     */
    @JvmStatic
    fun createSection(
        data: List<ContentData?>?,
        tiles: AggregatorTileListResponse.Tiles?
    ): TileSection? {
        if (tiles == null) {
            // A null group gives no section, and SectionLoader then emits nothing for it.
            return null
        }
        val metadata = findMetadata("tile_id", tiles)

        // A tile_id metadata value overrides the id used for the section, but aggregatorId below
        // always keeps tiles.id.
        val tileId =
            if (metadata != null) metadata.field_value else tiles.id

        val templateName = getTemplateName(tiles)
        var showTitle = false
        var showCallToAction = false

        val templateElement = findMetadata("template_elements", tiles)

        if (templateElement != null) {
            // Only exact, case-sensitive entries "title" and "call_to_action" turn the flags on;
            // other entries are ignored.
            val s: List<String> = StringUtils.splitToList(templateElement.field_value)
            for (v in s) {
                if (v == TITLE) {
                    showTitle = true
                }
                if (v == CALL_TO_ACTION) {
                    showCallToAction = true
                }
            }
        }

        // A full_bleed template turns both flags off, whatever template_elements says.
        if ("full_bleed" == getTemplateName(tiles)) {
            showTitle = false
            showCallToAction = false
        }

        val autoRotateMetadata = findMetadata("auto_rotate", tiles)
        // Only a value of "true", in any letter case, enables rotation; a missing field or any
        // other value gives false.
        val autoRotate = autoRotateMetadata?.field_value?.toBoolean() ?: false

        var query = tiles.tile_query

        if (StringUtils.isEmpty(query)) {
            // An empty query gets "app:networks" only for this tile id, compared ignoring case;
            // any other empty query becomes "".
            if ("feature-network-curated-list".equals(tileId, ignoreCase = true)) {
                query = "app:networks"
            } else {
                query = ""
            }
        }

        // The data is passed through unchanged and may be empty or null.
        val section = TileSection(tiles.tile_name, tileId, query, data, templateName!!)
        section.aggregatorId = tiles.id
        section.showTitle = showTitle
        section.showCallToAction = showCallToAction
        section.autoRotate = autoRotate

        return section
    }
}
