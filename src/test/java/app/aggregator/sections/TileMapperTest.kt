/*
 * Feeds hand-built aggregator tile groups to TileMapper and checks the section derived from each.
 * The tiles helper fills in a group's id, name, query and metadata pairs. Each test then reads the
 * template name, the section fields or the query fallback through getTemplateName and
 * createSection.
 */
package app.aggregator.sections

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.rest.data.ExtendedMetaData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Aggregator tile groups become home sections: template choice, title/call-to-action, ids and queries. */
class TileMapperTest {

    private fun tiles(id: String, query: String?, vararg metadata: Pair<String, String>) =
        AggregatorTileListResponse.Tiles().apply {
            this.id = id
            tile_name = "Rail $id"
            tile_query = query
            // Each name and value pair becomes one ExtendedMetaData entry, and a tile given no
            // pairs gets an empty list rather than null.
            extended_metadata_attributes = metadata.map { (name, value) ->
                ExtendedMetaData().apply { field_name = name; field_value = value }
            }
        }

    @Test
    fun theFirstSupportedTemplateWinsElseLandscapeBrief() {
        // hero_3d is passed over and poster_grid is taken ahead of full_bleed, so the first
        // supported name in the comma list wins; this key is spelled "Template", while the next
        // line uses "template".
        assertEquals("poster_grid", TileMapper.getTemplateName(tiles("a", "q", "Template" to "hero_3d,poster_grid,full_bleed")))
        // A list with no supported name and, on the next line, a tile with no template entry both
        // fall back to DEFAULT_TEMPLATE.
        assertEquals(TileMapper.DEFAULT_TEMPLATE, TileMapper.getTemplateName(tiles("b", "q", "template" to "hero_3d")))
        assertEquals(TileMapper.DEFAULT_TEMPLATE, TileMapper.getTemplateName(tiles("c", "q")))
    }

    @Test
    fun sectionTakesTileIdElementsAndRotationFromMetadata() {
        // The section key comes from the tile_id metadata, while the group id goes to
        // aggregatorId; auto_rotate is accepted in upper case.
        val section = TileMapper.createSection(emptyList(), tiles("agg-1", "app:resume_watching",
            "tile_id" to "home_rail", "template_elements" to "title,call_to_action", "auto_rotate" to "TRUE"))!!
        assertEquals("home_rail", section.key)
        assertEquals("agg-1", section.aggregatorId)
        assertEquals("app:resume_watching", section.query)
        assertTrue(section.showTitle)
        assertTrue(section.showCallToAction)
        assertTrue(section.autoRotate)

        // Full-bleed sections never show title or call to action.
        val fullBleed = TileMapper.createSection(emptyList(), tiles("agg-2", "q",
            "template" to "full_bleed", "template_elements" to "title,call_to_action"))!!
        // full_bleed overrides the requested template_elements, and with no auto_rotate entry
        // rotation stays off.
        assertFalse(fullBleed.showTitle)
        assertFalse(fullBleed.showCallToAction)
        assertFalse(fullBleed.autoRotate)
        // A null tile group yields no section instead of failing.
        assertNull(TileMapper.createSection(emptyList(), null))
    }

    @Test
    fun onlyTheCuratedNetworkListFallsBackToTheNetworksSource() {
        // A null query on the curated network list becomes the networks source, while another id
        // keeps its empty query.
        assertEquals("app:networks", TileMapper.createSection(emptyList(), tiles("feature-network-curated-list", null))!!.query)
        assertEquals("", TileMapper.createSection(emptyList(), tiles("other", ""))!!.query)
    }
}
